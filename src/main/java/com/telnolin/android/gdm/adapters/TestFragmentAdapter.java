/*
 * Supplies the three pages of a view pager from one title array: getCount and getPageTitle both
 * read TITLES, and getItem builds a new fragment for a position whenever the pager asks for one.
 */
package com.telnolin.android.gdm.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.liulishuo.filedownloader1.demo.TasksManagerDemoActivity;
import com.telnolin.android.gdm.fragment.DownloadingScheduled;
import com.telnolin.android.gdm.fragment.Downloadingcompleted;

/**
 * The three tabs of the download screen: 0 Downloading, 1 Completed, 2 Scheduled.
 */
public class TestFragmentAdapter extends FragmentStatePagerAdapter {

    private static final String[] TITLES = new String[]{"Downloading", "Completed", "Scheduled"};

    public TestFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new TasksManagerDemoActivity();
            case 1:
                return new Downloadingcompleted();
            // Any position other than 0 or 1 gets the scheduled list, so getItem never fails on an
            // index, while getPageTitle throws for one past the array.
            default:
                return new DownloadingScheduled();
        }
    }

    @Override
    public int getCount() {
        // The page count comes from the titles, so adding a title adds a page, and getItem then
        // needs a matching case.
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }
}
