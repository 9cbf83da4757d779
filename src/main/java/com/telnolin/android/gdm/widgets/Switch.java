/*
 * Draws an on/off switch whose single boolean state picks the track and thumb colours and which
 * end of the track the thumb sits at. Every size is derived in onDraw from the view's current
 * width and height. A user click reaches performClick, which flips the state and then tells the
 * registered listener the new value.
 */
package com.telnolin.android.gdm.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch: a rounded track with a round thumb, on the right and coloured when on, on the
 * left and grey when off. A click toggles it and tells the OnCheckListener; setChecked does not.
 */
public class Switch extends View {

    public interface OnCheckListener {
        void onCheck(Switch view, boolean check);
    }

    private static final int TRACK_ON = 0x801E88E5;
    private static final int THUMB_ON = 0xFF1E88E5;
    private static final int TRACK_OFF = 0x61000000;
    private static final int THUMB_OFF = 0xFFF5F5F5;
    private static final int THUMB_OFF_BORDER = 0xFFBDBDBD;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mTrack = new RectF();
    private boolean mCheck;
    private OnCheckListener mOnCheckListener;

    public Switch(Context context) {
        this(context, null);
    }

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Makes the view clickable so a tap reaches performClick.
        setClickable(true);
    }

    /** Sets the state and returns it. */
    public boolean setChecked(boolean check) {
        mCheck = check;
        invalidate();
        return mCheck;
    }

    public boolean isCheck() {
        return mCheck;
    }

    public void setOncheckListener(OnCheckListener onCheckListener) {
        mOnCheckListener = onCheckListener;
    }

    @Override
    public boolean performClick() {
        // The state is flipped before the listener runs, so onCheck receives the new value, the
        // same one isCheck returns.
        setChecked(!mCheck);
        if (mOnCheckListener != null) {
            mOnCheckListener.onCheck(this, mCheck);
        }
        // super.performClick then runs any OnClickListener, and its result is returned.
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The default size is 48 x 32 dp, e.g. 96 x 64 px at density 2.
        setMeasuredDimension(resolveSize((int) (48 * density), widthMeasureSpec),
                resolveSize((int) (32 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        // Example at 96 x 64 px: radius = min(64, 48) * 0.35 = 16.8, track half-height 10.08, and
        // the track spans x 16.8 to 79.2, with the thumb centre at one of those ends.
        float radius = Math.min(height, width / 2) * 0.35f;
        float trackHalf = radius * 0.6f;
        float cy = height / 2;

        // The style is reset to FILL on every draw because the off-state border below leaves the
        // paint in STROKE.
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mCheck ? TRACK_ON : TRACK_OFF);
        mTrack.set(radius, cy - trackHalf, width - radius, cy + trackHalf);
        canvas.drawRoundRect(mTrack, trackHalf, trackHalf, mPaint);

        float cx = mCheck ? width - radius : radius;
        mPaint.setColor(mCheck ? THUMB_ON : THUMB_OFF);
        canvas.drawCircle(cx, cy, radius, mPaint);
        if (!mCheck) {
            mPaint.setStyle(Paint.Style.STROKE);
            // The off thumb gets a one-dp outline over its fill.
            mPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
            mPaint.setColor(THUMB_OFF_BORDER);
            canvas.drawCircle(cx, cy, radius, mPaint);
        }
    }
}
