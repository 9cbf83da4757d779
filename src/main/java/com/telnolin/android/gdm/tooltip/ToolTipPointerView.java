/*
 * Draws a filled, anti-aliased triangle of one colour across the view's full bounds, pointing in a
 * direction picked from the gravity flags given at construction. The path is rebuilt on every draw
 * from the current width and height, so it follows size changes.
 */
package com.telnolin.android.gdm.tooltip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.Gravity;
import android.view.View;

public class ToolTipPointerView extends View {

    private Paint mPaint;
    private int mGravity;

    public ToolTipPointerView(Context ctx, int color, int gravity) {
        super(ctx);
        mGravity = gravity;

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Path mPath = new Path();
        // Vertical gravity is tested first, so TOP or BOTTOM wins over any horizontal bits. TOP
        // puts the base along the top edge and the apex at bottom centre; integer division places
        // the apex at x=7 for a width of 15.
        if ((mGravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP) {
            mPath.moveTo(0f, 0f);
            mPath.lineTo((getWidth() / 2), getHeight());
            mPath.lineTo(getWidth(), 0);
            mPath.lineTo(0f, 0f);

        } else if ((mGravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
            // BOTTOM mirrors the TOP case, with the base along the bottom edge and the apex at top
            // centre.
            mPath.moveTo(0f, getHeight());
            mPath.lineTo((getWidth() / 2), 0f);
            mPath.lineTo(getWidth(), getHeight());
            mPath.lineTo(0f, getHeight());

        } else if ((mGravity & Gravity.LEFT) == Gravity.LEFT) {
            // LEFT puts the base on the left edge and the apex at right middle. The test needs
            // both LEFT bits (0x03), so RIGHT (0x05) does not match here.
            mPath.moveTo(0f, 0f);
            mPath.lineTo(getWidth(), (getHeight() / 2));
            mPath.lineTo(0f, getHeight());
            mPath.lineTo(0f, 0f);

        } else if ((mGravity & Gravity.RIGHT) == Gravity.RIGHT) {
            // RIGHT puts the base on the right edge and the apex at left middle.
            mPath.moveTo(getWidth(), 0);
            mPath.lineTo(0, getHeight() / 2);
            mPath.lineTo(getWidth(), getHeight());
            mPath.lineTo(getWidth(), 0);
        }
        // When no gravity case matched, the path is still empty and nothing is drawn.
        canvas.drawPath(mPath, mPaint);
    }
}
