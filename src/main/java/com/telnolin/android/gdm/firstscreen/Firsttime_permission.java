/*
 * Runs the first-launch intro. onCreate goes full screen, writes the permission flag as entered,
 * adds six fixed slides, styles the bar and indicator, and asks for camera, storage and contacts
 * permissions, each tied to its own slide number. Pressing done writes the flag as succeeded and
 * opens the registration screen. The two flag values written through PreferenceHelper record
 * whether the user only opened the intro or also finished it.
 */
package com.telnolin.android.gdm.firstscreen;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.WindowManager;

import com.selnovia.download.PreferenceHelper;
import com.selnovia.download.R;
import com.selnovia.download.RegisterActivity;
import com.github.paolorotolo.appintro.AppIntro;
import com.github.paolorotolo.appintro.AppIntroFragment;

/**
 * Intro screens shown on first launch; also requests the
 * permissions the application needs.
 */
public final class Firsttime_permission extends AppIntro {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The flag is written as soon as the intro opens, so it reads "permissionEntered" even if
        // the user leaves before finishing. onDonePressed later overwrites it with
        // "permissionsuccess".
        PreferenceHelper.setPermission_FLAG_STATUS(getApplicationContext(), "permissionEntered");

        // The slides appear in the order they are added. They all use the same light background as
        // the bar set below.
        addSlide(AppIntroFragment.newInstance("Video downloader", "Download any video across the internet with just a long press.", R.drawable.ic_screen_one, Color.parseColor("#fdfdfd")));
        addSlide(AppIntroFragment.newInstance("Schedule downloads", "Downloads can be scheduled for any time so as to reduce network usage.", R.drawable.ic_screen_two, Color.parseColor("#fdfdfd")));
        addSlide(AppIntroFragment.newInstance("Easy transfer across devices", "QR Codes enable fast and easy to transfer files between devices. Scan and Share !", R.drawable.ic_screen_four, Color.parseColor("#fdfdfd")));
        addSlide(AppIntroFragment.newInstance("Get your favorite music effortlessly", "Search and download songs directly using Music & Video Search.", R.drawable.ic_screen_five, Color.parseColor("#fdfdfd")));
        addSlide(AppIntroFragment.newInstance("Spread the joy!", "Share links and downloads with friends in the Friend List.", R.drawable.ic_screen_six, Color.parseColor("#fdfdfd")));
        addSlide(AppIntroFragment.newInstance("File sharing", "Share any file easily with our in-built file-transfer features.", R.drawable.ic_screen_three, Color.parseColor("#fdfdfd")));


        // Override bar/separator color.
        setBarColor(Color.parseColor("#fdfdfd"));
        setSeparatorColor(Color.parseColor("#BDBDBD"));

        setIndicatorColor(Color.parseColor("#757575"), Color.parseColor("#BDBDBD"));

        // Each request is passed a different slide number (3, 4, 5), so the three permissions are
        // asked for one at a time rather than together.
        askForPermissions(new String[]{Manifest.permission.CAMERA}, 3);
        askForPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4);
        askForPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 5);
    }

    // Back navigation is disabled during the intro.
    @Override
    public void onBackPressed() {
    }
    /**
     * After the library's own done handling, the success flag is written before the registration
     * activity starts, so that screen already sees the new value.
     */
    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        PreferenceHelper.setPermission_FLAG_STATUS(getApplicationContext(), "permissionsuccess");
        Intent i = new Intent(Firsttime_permission.this, RegisterActivity.class);
        startActivity(i);
    }

    @Override
    public void onSlideChanged(Fragment oldFragment, Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);
    }
}
