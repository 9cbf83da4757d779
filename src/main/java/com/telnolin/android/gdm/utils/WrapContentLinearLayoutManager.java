/*
 * Behaves exactly as LinearLayoutManager; the constructor passes context, orientation and
 * reverse-layout straight through without adding behaviour.
 */
package com.telnolin.android.gdm.utils;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * The layout manager of the download list.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
