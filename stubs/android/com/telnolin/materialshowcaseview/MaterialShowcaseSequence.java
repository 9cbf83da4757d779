/*
 * Small working replacement for the showcase library's MaterialShowcaseSequence (not served).
 * start() shows the added items one after another, each after the configured delay; dismissing
 * one shows the next. When the last is dismissed, the sequence id is stored as finished in
 * SharedPreferences and that id is not shown again.
 */
package com.telnolin.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class MaterialShowcaseSequence {

    public interface OnSequenceItemShownListener {
        void onShow(MaterialShowcaseView itemView, int position);
    }

    private static final String PREFS_NAME = "material_showcaseview_prefs";
    private static final String PREFS_KEY_PREFIX = "finished_";

    private final Activity mActivity;
    private final String mSequenceId;
    private final List<MaterialShowcaseView> mItems = new ArrayList<MaterialShowcaseView>();
    private ShowcaseConfig mConfig;
    private OnSequenceItemShownListener mOnItemShownListener;
    private int mPosition = 0;

    public MaterialShowcaseSequence(Activity activity, String sequenceId) {
        mActivity = activity;
        mSequenceId = sequenceId;
    }

    public void setOnItemShownListener(OnSequenceItemShownListener listener) {
        mOnItemShownListener = listener;
    }

    public void setConfig(ShowcaseConfig config) {
        mConfig = config;
    }

    public MaterialShowcaseSequence addSequenceItem(MaterialShowcaseView item) {
        mItems.add(item);
        return this;
    }

    public void start() {
        if (prefs().getBoolean(PREFS_KEY_PREFIX + mSequenceId, false)) {
            return;
        }
        // Each start here goes back to the first item, and the sequence id is saved only after the
        // last item is dismissed, so a sequence left partway restarts from the beginning. The
        // library's sequence saves its position after each dismissal and resumes from that item.
        mPosition = 0;
        showNext();
    }

    private void showNext() {
        if (mPosition >= mItems.size()) {
            prefs().edit().putBoolean(PREFS_KEY_PREFIX + mSequenceId, true).apply();
            return;
        }
        final int position = mPosition;
        MaterialShowcaseView item = mItems.get(position);
        long delay = mConfig != null ? mConfig.getDelay() : 0;
        item.show(mActivity, delay, new MaterialShowcaseView.Callback() {
            @Override
            public void onShown(MaterialShowcaseView view) {
                if (mOnItemShownListener != null) {
                    mOnItemShownListener.onShow(view, position);
                }
            }

            @Override
            public void onDismissed(MaterialShowcaseView view) {
                mPosition++;
                showNext();
            }
        });
    }

    private SharedPreferences prefs() {
        return mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
