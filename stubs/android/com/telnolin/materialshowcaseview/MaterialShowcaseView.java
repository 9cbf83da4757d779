/*
 * Small working replacement for the showcase library's MaterialShowcaseView (not served).
 * A full-screen overlay added to the activity's decor view: the mask colour everywhere except a
 * circle around the target, the content text beside the target, and a dismiss button that
 * removes the overlay. The overlay takes every touch while it is shown.
 */
package com.telnolin.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MaterialShowcaseView extends FrameLayout {

    /** How a sequence learns that its item was shown and dismissed. */
    interface Callback {
        void onShown(MaterialShowcaseView view);

        void onDismissed(MaterialShowcaseView view);
    }

    private final Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mMaskPath = new Path();
    private final int[] mLocation = new int[2];
    private final LinearLayout mContentBox;
    private final TextView mContentTextView;
    private final TextView mDismissButton;
    private View mTarget;
    private float mHoleX;
    private float mHoleY;
    private float mHoleRadius;
    private Callback mCallback;

    private MaterialShowcaseView(Context context) {
        super(context);
        setWillNotDraw(false);
        setClickable(true);
        mMaskPaint.setColor(0xDD000000);
        mMaskPath.setFillType(Path.FillType.EVEN_ODD);

        float density = getResources().getDisplayMetrics().density;
        int padding = (int) (24 * density);
        mContentBox = new LinearLayout(context);
        mContentBox.setOrientation(LinearLayout.VERTICAL);
        mContentBox.setPadding(padding, padding, padding, padding);

        mContentTextView = new TextView(context);
        mContentTextView.setTextColor(Color.WHITE);
        mContentTextView.setTextSize(18);
        mContentBox.addView(mContentTextView);

        mDismissButton = new TextView(context);
        mDismissButton.setTextColor(Color.WHITE);
        mDismissButton.setTextSize(16);
        mDismissButton.setTypeface(Typeface.DEFAULT_BOLD);
        mDismissButton.setPadding(0, padding / 2, 0, 0);
        mDismissButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mContentBox.addView(mDismissButton);

        addView(mContentBox, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    /** Adds the overlay to the activity's decor view after delay ms. */
    void show(final Activity activity, long delay, Callback callback) {
        mCallback = callback;
        // This stub adds the overlay to the decor view at once and removes it at once in dismiss.
        // The library's view fades in and out over its fade duration by default.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                ((ViewGroup) activity.getWindow().getDecorView()).addView(MaterialShowcaseView.this,
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                if (mCallback != null) {
                    mCallback.onShown(MaterialShowcaseView.this);
                }
            }
        }, delay);
    }

    private void dismiss() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        if (mCallback != null) {
            mCallback.onDismissed(this);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int height = bottom - top;
        if (mTarget != null && mTarget.getWidth() > 0 && mTarget.isShown()) {
            getLocationInWindow(mLocation);
            int ownX = mLocation[0];
            int ownY = mLocation[1];
            mTarget.getLocationInWindow(mLocation);
            mHoleX = mLocation[0] - ownX + mTarget.getWidth() / 2f;
            mHoleY = mLocation[1] - ownY + mTarget.getHeight() / 2f;
            mHoleRadius = (float) Math.hypot(mTarget.getWidth(), mTarget.getHeight()) / 2f
                    + 8 * getResources().getDisplayMetrics().density;
        } else {
            mHoleX = (right - left) / 2f;
            mHoleY = height / 2f;
            mHoleRadius = 0;
        }
        // The text goes below a target in the upper half of the screen, else above it.
        if (mHoleY < height / 2f) {
            mContentBox.setY(mHoleY + mHoleRadius);
        } else {
            mContentBox.setY(mHoleY - mHoleRadius - mContentBox.getHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mMaskPath.reset();
        mMaskPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (mHoleRadius > 0) {
            mMaskPath.addCircle(mHoleX, mHoleY, mHoleRadius, Path.Direction.CW);
        }
        canvas.drawPath(mMaskPath, mMaskPaint);
        super.onDraw(canvas);
    }

    public static class Builder {
        private final MaterialShowcaseView mView;
        private final Activity mActivity;

        public Builder(Activity activity) {
            mActivity = activity;
            mView = new MaterialShowcaseView(activity);
        }

        public Builder setTarget(View target) {
            mView.mTarget = target;
            return this;
        }

        public Builder setDismissText(CharSequence dismissText) {
            mView.mDismissButton.setText(dismissText);
            return this;
        }

        public Builder setContentText(int contentTextRes) {
            mView.mContentTextView.setText(mActivity.getText(contentTextRes));
            return this;
        }

        public Builder setMaskColour(int maskColour) {
            mView.mMaskPaint.setColor(maskColour);
            return this;
        }

        public MaterialShowcaseView build() {
            return mView;
        }
    }
}
