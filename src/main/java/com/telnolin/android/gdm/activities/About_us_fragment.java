/*
 * Inflates the about layout and installs its toolbar as the activity's action bar. It also marks
 * About as the screen that Back leaves from.
 */
package com.telnolin.android.gdm.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selnovia.download.R;

/**
 * The about screen, opened from the side menu.
 */
public class About_us_fragment extends Fragment {

    /**
     * Tells MainActivity_Residing_Menu that Back should return to the download list.
     */
    public static boolean isFromAboutUs = false;

    Toolbar toolbar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.about_us, container, false);

        toolbar = (Toolbar) rootview.findViewById(R.id.about_toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        // Set each time the view is built; clearing the Custom_search flag leaves only one of the
        // two back-target flags set.
        isFromAboutUs = true;
        Custom_search.isFromCustomSearch = false;

        return rootview;
    }
}
