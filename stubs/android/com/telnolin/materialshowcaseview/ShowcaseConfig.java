/*
 * Small working replacement for the showcase library's ShowcaseConfig (not served):
 * the settings a MaterialShowcaseSequence gives its items. Only the delay is used.
 */
package com.telnolin.materialshowcaseview;

public class ShowcaseConfig {

    private long mDelay = 0;

    /** Milliseconds to wait before each item of a sequence appears. */
    public void setDelay(long delay) {
        mDelay = delay;
    }

    long getDelay() {
        return mDelay;
    }
}
