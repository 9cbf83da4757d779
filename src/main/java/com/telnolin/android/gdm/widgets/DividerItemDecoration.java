package com.telnolin.android.gdm.widgets;

import android.content.Context;

/**
 * Divider between the rows of a RecyclerView, drawn with the theme's list divider.
 * The orientation is LinearLayoutManager.VERTICAL or HORIZONTAL.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
