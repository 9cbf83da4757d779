package com.telnolin.android.gdm.activities;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.selnovia.download.R;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {
    CharSequence Titles[]; // Titles of the tabs
    int NumbOfTabs; // Store the number of tabs, this will also be passed when the ViewPagerAdapter is created
    private static int[] ICONS = new int[]{
            R.drawable.ic_music_icon,
            R.drawable.ic_video_icon};

    // Build a Constructor and assign the passed Values to appropriate values in the class
    public ViewPagerAdapter(android.support.v4.app.FragmentManager fm, int NumbOfTabs) {
        super(fm);

        this.NumbOfTabs = NumbOfTabs;

    }



    @Override
    public android.support.v4.app.Fragment getItem(int position) {
        android.support.v4.app.Fragment result=null;
        switch (position){
            case 0:
                result=new Music_search();
                break;
            case 1:
                result=new Video_search();
                break;
        }
        return result;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }

    @Override
    public int getCount() {
        return ICONS.length;
    }

    public int getDrawableId(int position) {
        return ICONS[position];
    }
}
