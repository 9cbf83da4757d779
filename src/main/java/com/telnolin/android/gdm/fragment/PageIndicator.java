/*
 * Contract for a page indicator bound to a ViewPager: it receives page changes and can be
 * attached, moved to a page and told to redraw.
 */
package com.telnolin.android.gdm.fragment;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
	
	public void setViewPager(ViewPager view);
	
	public void setViewPager(ViewPager view, int initialPosition);
	
	public void setCurrentItem(int item);
	
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
	
	public void notifyDataSetChanged();
}
