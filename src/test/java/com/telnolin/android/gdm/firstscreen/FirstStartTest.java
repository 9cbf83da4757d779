/*
 * Checks how the splash screen routes by the flags stored through PreferenceHelper. With no flags,
 * the splash finishes and opens the Firsttime_permission intro, whose done button stores
 * "permissionsuccess" and moves on to RegisterActivity. Once both the permission and registration
 * flags are stored, the splash opens MainActivity_Residing_Menu, which shows Download_fragment
 * with a three-page pager. routeFromSplash is the shared step: it runs the splash and returns the
 * intent it started.
 */
package com.telnolin.android.gdm.firstscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.selnovia.download.PreferenceHelper;
import com.selnovia.download.R;
import com.selnovia.download.RegisterActivity;
import com.selnovia.download.TestHost;
import com.telnolin.android.gdm.activities.Download_fragment;
import com.telnolin.android.gdm.residingmenu.MainActivity_Residing_Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher routes a new user through the intro and a registered one to the downloads. */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

    /**
     * Builds the splash through its full setup, requires that it finished itself, and returns the
     * next activity intent it started.
     */
    private static Intent routeFromSplash() {
        Activity splash = Robolectric.buildActivity(Splashscreen.class).setup().get();
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void newUserGoesThroughTheIntroToRegistration() {
        Intent intro = routeFromSplash();
        assertEquals(Firsttime_permission.class.getName(), intro.getComponent().getClassName());

        Firsttime_permission slides = Robolectric.buildActivity(Firsttime_permission.class, intro).setup().get();
        // The done button's id comes from the appintro library's resources, not the app's.
        slides.findViewById(com.github.paolorotolo.appintro.R.id.done).performClick();

        assertEquals("permissionsuccess", PreferenceHelper.getPermission_FLAG_STATUS(slides));
        assertEquals(RegisterActivity.class.getName(),
                shadowOf(slides).getNextStartedActivity().getComponent().getClassName());
        // Running the splash again, now that the permission flag is stored but no registration
        // flag is, routes straight to registration.
        assertEquals(RegisterActivity.class.getName(), routeFromSplash().getComponent().getClassName());
    }

    @Test
    public void registeredUserOpensTheMainScreenWithThreeDownloadTabs() {
        PreferenceHelper.setPermission_FLAG_STATUS(RuntimeEnvironment.getApplication(), "permissionsuccess");
        PreferenceHelper.setREGISTER_FLAG_STATUS(RuntimeEnvironment.getApplication(), "registerSuccess");
        Intent main = routeFromSplash();
        assertEquals(MainActivity_Residing_Menu.class.getName(), main.getComponent().getClassName());
        // The splash sets this static before the main screen starts.
        assertTrue(Splashscreen.isFromSplash);

        TestHost.host(RuntimeEnvironment.getApplication());
        MainActivity_Residing_Menu activity = Robolectric.buildActivity(MainActivity_Residing_Menu.class, main).setup().get();
        // Drains the main looper so posted work finishes before the content frame is searched for
        // its fragment.
        shadowOf(activity.getMainLooper()).idle();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(shown instanceof Download_fragment);
        // The download pager on the main screen holds exactly three pages.
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());
        // Contacts were never asked for, so they are asked for now.
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }
}
