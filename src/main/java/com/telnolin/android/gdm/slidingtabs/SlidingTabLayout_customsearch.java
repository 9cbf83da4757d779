package com.telnolin.android.gdm.slidingtabs;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.telnolin.android.gdm.activities.ViewPagerAdapter;

/**
 * The search screen's tab row: its pages have no titles, so each tab shows the page's icon from
 * ViewPagerAdapter.getDrawableId. Other adapters get the title tabs of SlidingTabLayout.
 */
public class SlidingTabLayout_customsearch extends SlidingTabLayout {

    public SlidingTabLayout_customsearch(Context context) {
        super(context);
    }

    public SlidingTabLayout_customsearch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View createTabView(PagerAdapter adapter, int position) {
        if (!(adapter instanceof ViewPagerAdapter)) {
            return super.createTabView(adapter, position);
        }
        ImageView tab = new ImageView(getContext());
        tab.setImageResource(((ViewPagerAdapter) adapter).getDrawableId(position));
        tab.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        tab.setPadding(padding, padding, padding, padding);
        return tab;
    }
}
