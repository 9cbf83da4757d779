/*
 * setViewPager wires the parts together: it clears the TabStrip, registers a PageListener on the
 * pager and builds one clickable tab per adapter page through createTabView, which subclasses
 * override. From then on the listener drives everything. onPageScrolled passes the page position
 * and fraction to TabStrip.setPosition, which redraws the indicator between two tabs, and to
 * scrollToTab, which keeps the row scrolled along. mTabColorizer, read by TabStrip at draw time,
 * and mDistributeEvenly, read while tabs are built, are the shared settings.
 */
package com.telnolin.android.gdm.slidingtabs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab row for a ViewPager: one tab per page, titled with the adapter's page title. Tapping a tab
 * shows its page, and a coloured bar under the tabs follows the pager while it scrolls.
 * The tabs draw white text, so the layout gives this view a dark background.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Gives the indicator colour for each page position; while sliding between pages, the two
     * neighbours' colours are blended.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    /**
     * Opaque white, used for every position when no colorizer is set.
     */
    private static final int DEFAULT_INDICATOR_COLOR = 0xFFFFFFFF;
    /**
     * Alpha of every tab except the selected one, which gets 1.
     */
    private static final float UNSELECTED_ALPHA = 0.6f;

    private final TabStrip mTabStrip;
    private ViewPager mViewPager;
    private boolean mDistributeEvenly;
    private TabColorizer mTabColorizer;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill viewport stretches the strip to the scroll view's width, which equal-weight tabs
        // need in order to share it.
        setFillViewport(true);
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /** With true, the tabs share the whole width equally. */
    public void setDistributeEvenly(boolean distributeEvenly) {
        // Only read while populateTabStrip builds the tabs, so call this before setViewPager;
        // changing it later leaves the existing tabs as they are.
        mDistributeEvenly = distributeEvenly;
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        mTabColorizer = tabColorizer;
        // Redraw so the indicator takes the new colours at once.
        mTabStrip.invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        // The old tabs are removed before new ones are built; passing null leaves an empty row.
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new PageListener());
            populateTabStrip();
        }
    }

    /** The view of one tab: its page title. */
    protected View createTabView(PagerAdapter adapter, int position) {
        TextView tab = new TextView(getContext());
        tab.setText(adapter.getPageTitle(position));
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(14);
        tab.setTypeface(Typeface.DEFAULT_BOLD);
        tab.setAllCaps(true);
        tab.setTextColor(Color.WHITE);
        // 16dp in pixels: at density 2 this is 32 px on each side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        tab.setPadding(padding, padding, padding, padding);
        return tab;
    }

    private void populateTabStrip() {
        // With no adapter no tabs are built, and the row stays empty until setViewPager is called
        // again.
        PagerAdapter adapter = mViewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab = createTabView(adapter, i);
            // Copied into a final local so each click listener keeps its own page index.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            if (mDistributeEvenly) {
                // Width 0 with weight 1 gives every tab an equal share of the row; otherwise each
                // tab is as wide as its text.
                mTabStrip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            } else {
                mTabStrip.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            }
        }
        // Marks the pager's current page right away, before any page change happens.
        updateSelection(mViewPager.getCurrentItem());
    }

    private void updateSelection(int selected) {
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            View tab = mTabStrip.getChildAt(i);
            // setSelected lets state-aware tab views react, and the alpha dims all the other tabs.
            tab.setSelected(i == selected);
            tab.setAlpha(i == selected ? 1f : UNSELECTED_ALPHA);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mViewPager != null) {
            // Brings the current tab into view, with no offset, once the view is in a window.
            scrollToTab(mViewPager.getCurrentItem(), 0);
        }
    }

    private void scrollToTab(int position, float offset) {
        View tab = mTabStrip.getChildAt(position);
        // No tab at that position, for example before the tabs are built, so there is nothing to
        // scroll to.
        if (tab == null) {
            return;
        }
        // Follows the drag in proportion: a tab at left 300 px and 200 px wide, at offset 0.5,
        // gives x = 400 before the margin.
        int x = tab.getLeft() + Math.round(offset * tab.getWidth());
        // Keep the selected tab a little in from the left edge.
        if (position > 0 || offset > 0) {
            // The first tab at rest is exempt, so x stays 0 instead of going negative.
            x -= (int) (24 * getResources().getDisplayMetrics().density);
        }
        scrollTo(x, 0);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        /**
         * Last state from onPageScrollStateChanged; it starts at 0, which is SCROLL_STATE_IDLE.
         */
        private int mScrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Ignores positions that have no tab, such as when the adapter gained pages after the
            // tabs were built.
            if (position < 0 || position >= mTabStrip.getChildCount()) {
                return;
            }
            mTabStrip.setPosition(position, positionOffset);
            scrollToTab(position, positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
            // A page picked without a drag (a tab tap) jumps there at once.
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                mTabStrip.setPosition(position, 0f);
                scrollToTab(position, 0);
            }
            // Runs on every selection, dragged or not, so the tab highlight always matches the
            // page.
            updateSelection(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Remembered so onPageSelected can tell a drag or settle from a change made while the
            // pager is idle.
            mScrollState = state;
        }
    }

    /** The row of tabs, with the indicator under the selected one and a thin line below all. */
    private class TabStrip extends LinearLayout {
        private final Paint mIndicatorPaint = new Paint();
        private final Paint mBorderPaint = new Paint();
        private final int mIndicatorHeight;
        private final int mBorderHeight;
        private int mSelectedPosition;
        private float mSelectionOffset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default, and the indicator and border are drawn there,
            // so drawing is turned on.
            setWillNotDraw(false);
            float density = getResources().getDisplayMetrics().density;
            mIndicatorHeight = (int) (3 * density);
            // Half a dp and never less than 1 px: density 1 gives (int) 0.5 = 0, which is raised
            // to 1.
            mBorderHeight = Math.max(1, (int) (density / 2));
            // Black at low alpha, giving a faint line.
            mBorderPaint.setColor(0x26000000);
        }

        void setPosition(int position, float offset) {
            mSelectedPosition = position;
            mSelectionOffset = offset;
            // Each scroll step redraws the indicator in its new place.
            invalidate();
        }

        private int indicatorColor(int position) {
            return mTabColorizer != null ? mTabColorizer.getIndicatorColor(position) : DEFAULT_INDICATOR_COLOR;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int height = getHeight();
            // The border spans the full width along the bottom edge, under the indicator drawn
            // next.
            canvas.drawRect(0, height - mBorderHeight, getWidth(), height, mBorderPaint);

            View selected = getChildAt(mSelectedPosition);
            // No child at that position, such as in an empty row, so only the border is drawn.
            if (selected == null) {
                return;
            }
            float left = selected.getLeft();
            float right = selected.getRight();
            int color = indicatorColor(mSelectedPosition);
            View next = getChildAt(mSelectedPosition + 1);
            // Between pages the edges slide toward the next tab: left 0, next left 120 and offset
            // 0.5 give left 60. On the last tab next is null, so the indicator stays put.
            if (mSelectionOffset > 0f && next != null) {
                left = left + mSelectionOffset * (next.getLeft() - left);
                right = right + mSelectionOffset * (next.getRight() - right);
                color = blend(color, indicatorColor(mSelectedPosition + 1), mSelectionOffset);
            }
            mIndicatorPaint.setColor(color);
            canvas.drawRect(left, height - mIndicatorHeight, right, height, mIndicatorPaint);
        }

        private int blend(int from, int to, float ratio) {
            float inverse = 1f - ratio;
            // Blends each channel linearly: white to black at ratio 0.25 gives red = (int) (255 ×
            // 0.75) = 191.
            return Color.argb(
                    (int) (Color.alpha(from) * inverse + Color.alpha(to) * ratio),
                    (int) (Color.red(from) * inverse + Color.red(to) * ratio),
                    (int) (Color.green(from) * inverse + Color.green(to) * ratio),
                    (int) (Color.blue(from) * inverse + Color.blue(to) * ratio));
        }
    }
}
