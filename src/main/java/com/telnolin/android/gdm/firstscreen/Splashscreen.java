package com.telnolin.android.gdm.firstscreen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.selnovia.download.PreferenceHelper;
import com.selnovia.download.R;
import com.selnovia.download.RegisterActivity;
import com.telnolin.android.gdm.residingmenu.MainActivity_Residing_Menu;

/**
 * Launcher screen. It sends a new user to the intro (which asks for the permissions), a
 * skipping or signed-in user to the main screen, and anyone else to registration.
 */
public class Splashscreen extends Activity {

    /**
     * Set when the main screen is opened for a signed-in user, so it asks for the contacts
     * permission (and syncs the contacts) once.
     */
    public static boolean isFromSplash = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        Intent next;
        if (!"permissionsuccess".equals(PreferenceHelper.getPermission_FLAG_STATUS(this))) {
            next = new Intent(this, Firsttime_permission.class);
        } else if (PreferenceHelper.getSKIP_FLAG_STATUS(this)) {
            next = new Intent(this, MainActivity_Residing_Menu.class);
        } else if ("loginSuccess".equals(PreferenceHelper.getLOGIN_FLAG_STATUS(this))
                || "registerSuccess".equals(PreferenceHelper.getREGISTER_FLAG_STATUS(this))) {
            isFromSplash = true;
            next = new Intent(this, MainActivity_Residing_Menu.class);
        } else {
            next = new Intent(this, RegisterActivity.class);
        }
        startActivity(next);
        finish();
    }
}
