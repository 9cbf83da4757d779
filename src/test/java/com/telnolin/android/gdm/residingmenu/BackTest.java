/*
 * Checks the main screen's Back handling from each side-menu screen and its press-twice exit. The
 * isFrom… flags are static, so openMainScreen clears them and turns touch mode on before building
 * a fresh MainActivity_Residing_Menu. menu clicks a side-menu row, back sends one Back press and
 * shown reads the content frame, and each drains the main looper. One test walks every secondary
 * screen and then the exit. One checks the download pager after a return. One shows that a second
 * press after a pause only asks again.
 */
package com.telnolin.android.gdm.residingmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.ListView;

import com.selnovia.download.R;
import com.selnovia.download.SenderList_fragment;
import com.selnovia.download.TestHost;
import com.telnolin.android.gdm.Qrcodereader.DecoderActivity_fragment;
import com.telnolin.android.gdm.activities.About_us_fragment;
import com.telnolin.android.gdm.activities.Custom_search;
import com.telnolin.android.gdm.activities.DownloadSettings_fragment;
import com.telnolin.android.gdm.activities.Download_fragment;
import com.telnolin.android.gdm.activities.Howtouse_gdm_fragment;
import com.telnolin.android.gdm.gdmbrowser.BrowserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** Back leads from every secondary screen to the downloads, and twice there leaves the app. */
@RunWith(RobolectricTestRunner.class)
public class BackTest {
    /**
     * The trailing space is part of the expected toast text, since assertEquals compares exactly.
     */
    private static final String PRESS_AGAIN = "Press again to exit the program ";
    private MainActivity_Residing_Menu activity;

    @Before
    public void openMainScreen() {
        // These static flags keep their values from earlier tests in the same run, so each one is
        // cleared before the screen is built.
        DownloadSettings_fragment.isFromSettings = false;
        About_us_fragment.isFromAboutUs = false;
        Howtouse_gdm_fragment.isFromHelp = false;
        DecoderActivity_fragment.isFromDecoder = false;
        SenderList_fragment.isFromsenderlist = false;
        Download_fragment.isFromDownload = false;
        Custom_search.isFromCustomSearch = false;
        BrowserActivity.isFromBRowser = false;
        // A phone is in touch mode, so no tab holds the key focus.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        // Granted up front because menu row 2 opens DecoderActivity_fragment, the QR screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        TestHost.host(RuntimeEnvironment.getApplication());
        // No intent is given, so the activity opens on its default screen; the first Back in the
        // last test already shows the exit toast there.
        activity = Robolectric.buildActivity(MainActivity_Residing_Menu.class).setup().get();
        shadowOf(activity.getMainLooper()).idle();
    }

    private void menu(int position) {
        ListView menu = (ListView) activity.findViewById(R.id.side_menu_list);
        // getView builds a fresh row view; the click then reaches the list's item listener with
        // both the position and the id set to position.
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
        shadowOf(activity.getMainLooper()).idle();
    }

    private void back() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(activity.getMainLooper()).idle();
    }

    private Object shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void backLeadsFromEachSecondaryScreenToDownloadsAndTwiceThereMovesTheTaskBack() {
        // Rows 1, 2, 3 and 5 open screens; row 0 is the downloads screen itself, and row 4 starts
        // a chooser instead of a screen.
        int[] secondary = {1, 2, 3, 5};
        for (int position : secondary) {
            menu(position);
            // Checks that the click really replaced the screen, so the Back below is tested.
            assertFalse(shown() instanceof Download_fragment);
            back();
            assertTrue(shown() instanceof Download_fragment);
        }
        menu(3);
        // Row 3's screen offers a help entry; Back from that help screen still lands on the
        // downloads screen.
        activity.findViewById(R.id.newlayout_help).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(shown() instanceof Howtouse_gdm_fragment);
        back();
        assertTrue(shown() instanceof Download_fragment);
        // Back from a secondary screen does not count as the first of the two exit presses.
        assertEquals(0, ShadowToast.shownToastCount());

        back();
        assertEquals(PRESS_AGAIN, ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(activity).isTaskMovedToBack());
        back();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        // The second press moves the task to the background and does not finish the activity.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void afterSettingsBackTheDownloadTabsHoldTheirListsAgain() {
        // Opens the row 2 screen and returns, then checks that the download pager rebuilt its
        // pages.
        menu(2);
        back();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // Three page views, with both lists found inside them, show that the tabs were rebuilt
        // after the return.
        assertEquals(3, pager.getChildCount());
        assertNotNull(pager.findViewById(R.id.recycler_view));
        assertNotNull(pager.findViewById(R.id.download_completed_list));
    }

    @Test
    public void aSecondBackAfterTwoSecondsOnlyAsksAgain() throws Exception {
        back();
        // The sleep uses real time: after 2.2 s the second press only shows the toast again, for a
        // count of 2. A third press right after then moves the task back.
        Thread.sleep(2200);
        back();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(shadowOf(activity).isTaskMovedToBack());
        back();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }
}
