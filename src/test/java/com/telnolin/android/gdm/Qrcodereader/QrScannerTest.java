/*
 * Each test starts on the main screen and opens the QR scanner through side menu entry 2 with the
 * camera permission granted, then feeds decoded text straight to the scanner view's read(). The
 * tests check that a URL starts a browser intent, shows it in an alert dialog and vibrates the
 * phone, and that other text only shows an "Invalid url" toast. They also check that a read is
 * ignored while that dialog is shown, and how camera and storage permissions are requested when
 * they are missing.
 */
package com.telnolin.android.gdm.Qrcodereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ListView;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.selnovia.download.R;
import com.selnovia.download.TestHost;
import com.telnolin.android.gdm.gdmbrowser.BrowserActivity;
import com.telnolin.android.gdm.residingmenu.MainActivity_Residing_Menu;
import com.telnolin.android.gdm.utils.Permission_helper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Side menu QR -> the scanner; a URL read opens the browser on it, anything else is refused. */
@RunWith(RobolectricTestRunner.class)
public class QrScannerTest {
    /**
     * The same kind of percent-encoded https link the share tests use; the intent data must carry
     * it unchanged.
     */
    private static final String URL = "https://api.example/urlshare/music/river%20song.mp3";
    private Application app;
    private MainActivity_Residing_Menu activity;

    @Before
    public void openScanner() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        TestHost.host(app);
        activity = Robolectric.buildActivity(MainActivity_Residing_Menu.class).setup().get();
        // The assertion confirms that the menu entry replaced the content frame with the scanner
        // fragment.
        qrMenu();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof DecoderActivity_fragment);
    }

    private void qrMenu() {
        ListView menu = (ListView) activity.findViewById(R.id.side_menu_list);
        // Clicks the third entry, passing the view built by the adapter for position 2 together
        // with position and id 2.
        menu.performItemClick(menu.getAdapter().getView(2, null, menu), 2, 2);
        // Lets the fragment replacement commit before the frame is inspected.
        shadowOf(activity.getMainLooper()).idle();
    }

    private QRCodeReaderView reader() {
        return (QRCodeReaderView) activity.findViewById(R.id.qrdecoderview);
    }

    @Test
    public void scannedUrlOpensTheBrowserOnIt() {
        assertTrue(reader().read(URL));
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(URL, open.getDataString());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(URL, shadowOf(dialog).getMessage().toString());
        // The read is expected to vibrate the phone for 50 ms.
        assertEquals(50, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        // Starts a second main screen from the started intent, as Android would deliver it, to
        // check that it opens the browser fragment.
        MainActivity_Residing_Menu browserHost = Robolectric.buildActivity(MainActivity_Residing_Menu.class, open).setup().get();
        shadowOf(browserHost.getMainLooper()).idle();
        assertTrue(browserHost.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof BrowserActivity);
        WebView web = (WebView) browserHost.findViewById(R.id.browser_webview);
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).setCanGoBack(true); // the user followed a link on the page
        // With page history present, Back is expected to step back in the WebView once while the
        // browser fragment stays on screen.
        browserHost.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(browserHost.getMainLooper()).idle();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertTrue(browserHost.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof BrowserActivity);
    }

    @Test
    public void onlyUrlsOpenAndReadsWaitWhileTheDialogShows() {
        // Plain text, an empty string, an ftp link and a link with no scheme are all expected to
        // be refused; only http links start anything below.
        for (String text : new String[]{"hello", "", "ftp://files.example/a.mp3", "www.example.org"}) {
            // Reset for each case so the toast read below comes from this read only. The case text
            // is passed as the assertion message to name the failing case.
            ShadowToast.reset();
            reader().read(text);
            assertEquals(text, "Invalid url", ShadowToast.getTextOfLatestToast());
            assertNull(text, shadowOf(activity).getNextStartedActivity());
        }
        reader().read("http://api.example/a");
        assertEquals("http://api.example/a", shadowOf(activity).getNextStartedActivity().getDataString());
        // The dialog from the first read is still showing, so this read starts nothing; after the
        // dismiss, the same text opens.
        reader().read("http://api.example/b");
        assertNull(shadowOf(activity).getNextStartedActivity());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        reader().read("http://api.example/b");
        assertEquals("http://api.example/b", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void permissionsNeverAskedForAreRequested_aRefusalForGoodOffersTheAppsSettings() {
        // Both permissions are denied so that the camera request and the storage helper can be
        // checked in turn.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        qrMenu();
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // No rationale dialog is expected on the first request.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Consumes the activity started for the system permission dialog, so the next read returns
        // the settings intent.
        shadowOf(activity).getNextStartedActivityForResult(); // the system's permission dialog
        qrMenu(); // refused for good: no rationale is due
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The flag must be absent so the settings screen opens in this task.
        assertEquals("in this task, so its result waits for the user", 0, settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        // The storage helper must request WRITE_EXTERNAL_STORAGE.
        new Permission_helper(app, activity).permission_Storage(activity, activity);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }
}
