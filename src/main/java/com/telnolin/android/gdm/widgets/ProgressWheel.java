/*
 * Draws a full circle as the rim and a 90-degree arc that turns round it at a fixed rate. The
 * arc's angle comes from the time elapsed since construction rather than a frame counter, so its
 * speed does not depend on how often frames are drawn. Each onDraw asks for the next animation
 * frame while the view is VISIBLE.
 */
package com.telnolin.android.gdm.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Indeterminate progress: an arc that turns round a circle while the view is shown.
 */
public class ProgressWheel extends View {

    private static final int COLOR_RIM = 0x33000000;
    private static final int COLOR_ARC = 0xFF1E88E5;
    // Degrees per second.
    private static final float SPEED = 270f;
    private static final float ARC_LENGTH = 90f;

    private final Paint mRimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    /**
     * Time base for the rotation, fixed when the view is constructed.
     */
    private final long mStartTime = SystemClock.uptimeMillis();

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 3 * getResources().getDisplayMetrics().density;
        mRimPaint.setColor(COLOR_RIM);
        mRimPaint.setStyle(Paint.Style.STROKE);
        mRimPaint.setStrokeWidth(stroke);
        mArcPaint.setColor(COLOR_ARC);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeWidth(stroke);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 40 dp by default in both directions, e.g. 80 px at density 2.
        int defaultSize = (int) (40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(defaultSize, widthMeasureSpec),
                resolveSize(defaultSize, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The square of side min(width, height) is centred and inset by the stroke width on each
        // side so the stroke stays inside the view; at 80 px and density 2 the stroke is 6 px and
        // the bounds run from 6 to 74.
        float inset = mArcPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2 + inset;
        float top = (getHeight() - size) / 2 + inset;
        mBounds.set(left, top, left + size - 2 * inset, top + size - 2 * inset);
        canvas.drawArc(mBounds, 0, 360, false, mRimPaint);

        // Example: 2000 ms after construction gives 2000 * 270 / 1000 = 540, modulo 360 = 180
        // degrees. Subtracting 90 moves drawArc's zero from three o'clock, so at 0 ms the arc
        // starts at the top.
        float angle = ((SystemClock.uptimeMillis() - mStartTime) * SPEED / 1000f) % 360f;
        canvas.drawArc(mBounds, angle - 90, ARC_LENGTH, false, mArcPaint);
        // Keep turning only while the wheel can be seen.
        if (getVisibility() == VISIBLE) {
            // Schedules another onDraw on the next frame, which keeps the arc turning.
            postInvalidateOnAnimation();
        }
    }
}
