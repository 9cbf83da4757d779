/*
 * Draws a horizontal bar as a full-width track rectangle with a second rectangle over it whose
 * width is the view width times current / max. Both setters clamp their value and call invalidate,
 * so onDraw repaints with the new fill.
 */
package com.telnolin.android.gdm.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal progress bar: a grey track filled from the left in proportion to
 * current / max. The current value is kept between 0 and max.
 */
public class ProgressLayout extends View {

    private static final int COLOR_TRACK = 0xFFE0E0E0;
    private static final int COLOR_PROGRESS = 0xFF1E88E5;

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mMaxProgress = 100;
    private int mCurrentProgress = 0;

    public ProgressLayout(Context context) {
        this(context, null);
    }

    public ProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTrackPaint.setColor(COLOR_TRACK);
        mProgressPaint.setColor(COLOR_PROGRESS);
    }

    public void setMaxProgress(int maxProgress) {
        // A negative max becomes 0, and lowering max below the current value pulls current down
        // with it.
        mMaxProgress = Math.max(0, maxProgress);
        if (mCurrentProgress > mMaxProgress) {
            mCurrentProgress = mMaxProgress;
        }
        invalidate();
    }

    public void setCurrentProgress(int currentProgress) {
        mCurrentProgress = Math.max(0, Math.min(currentProgress, mMaxProgress));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default height is 4 dp in pixels, e.g. 8 px at density 2; resolveSize lets an exact
        // or smaller at-most spec override it.
        int defaultHeight = (int) (4 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(defaultHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        canvas.drawRect(0, 0, width, height, mTrackPaint);
        // With max 0 no fill is drawn, which also avoids a division by zero. Example: width 200,
        // current 30, max 120 gives 200 * 30 / 120 = 50 px filled.
        if (mMaxProgress > 0) {
            float filled = width * (float) mCurrentProgress / mMaxProgress;
            canvas.drawRect(0, 0, filled, height, mProgressPaint);
        }
    }
}
