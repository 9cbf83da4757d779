/*
 * Exercises the settings, help and tell-a-friend screens reached from the side menu of
 * MainActivity_Residing_Menu. The helpers click a menu row or a view and then idle the main
 * looper. They read the next started activity or chooser intent from Robolectric's queue, which
 * each read consumes. Settings persist in the "settings" preferences and in the static
 * StorageUtils.FILE_ROOT, which tearDown puts back after every test. The help and QR activities
 * are also started on their own to show the manifest declares them.
 */
package com.telnolin.android.gdm.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.widget.ListView;
import android.widget.TextView;

import com.selnovia.download.R;
import com.selnovia.download.TestHost;
import com.telnolin.android.gdm.Qrcodereader.DecoderActivity;
import com.telnolin.android.gdm.database.TasksManager;
import com.telnolin.android.gdm.holders.TaskItemViewHolder;
import com.telnolin.android.gdm.reciever.AlarmReciever;
import com.telnolin.android.gdm.residingmenu.MainActivity_Residing_Menu;
import com.telnolin.android.gdm.utils.StorageUtils;
import com.telnolin.android.gdm.widgets.Switch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The settings screen, help, tell a friend and the declared help and QR activities. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Positions in the side menu adapter, so they depend on the menu's item order.
     */
    private static final int SETTINGS = 3, TELL_A_FRIEND = 4;
    /**
     * Captured once before any test changes the folder, so tearDown can restore the static root.
     */
    private static final String DEFAULT_ROOT = StorageUtils.FILE_ROOT;
    private MainActivity_Residing_Menu activity;

    @Before
    public void openMainScreen() {
        // Reset because the static flag would otherwise carry over from an earlier test.
        AlarmReciever.hasReceivedTask = false;
        // Granted up front because the test later starts DecoderActivity, which uses the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        TestHost.host(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(MainActivity_Residing_Menu.class).setup().get();
    }

    @After
    public void restoreDefaultFolder() {
        StorageUtils.FILE_ROOT = DEFAULT_ROOT;
    }

    private void menu(int position) {
        ListView menu = (ListView) activity.findViewById(R.id.side_menu_list);
        // performItemClick needs a row view, so one is built from the adapter; the position is
        // also passed as the id.
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
        shadowOf(activity.getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(activity.getMainLooper()).idle();
    }

    /**
     * Consumes the next started activity and returns its data Uri as a string, so each call checks
     * the next link opened.
     */
    private String opened(Activity from) {
        return shadowOf(from).getNextStartedActivity().getDataString();
    }

    /** The intent inside the chooser that was started last. */
    private Intent chosen() {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The intent wrapped inside the chooser is what the user's chosen app would receive.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private void assertMail(Intent mail, String to, String subject, String text) {
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getScheme());
        // For a mailto Uri the scheme-specific part is the recipient address.
        assertEquals(to, mail.getData().getSchemeSpecificPart());
        assertEquals(subject, mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(text, mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    private boolean checked(int id) {
        return ((Switch) activity.findViewById(id)).isCheck();
    }

    @Test
    public void settingsStoreFolderAndSwitchesAndOpenMailsFacebookAndHelp() {
        menu(SETTINGS);
        File folder = new File(Environment.getExternalStorageDirectory(), "Music");
        assertTrue(folder.mkdirs());
        click(R.id.derectory);
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView list = (ListView) picker.findViewById(R.id.filebrowser_list);
        // Walks the picker one directory at a time. The leading '/' is dropped and each path part
        // is matched against a row named part + "/". For example, a/b clicks "a/" and then "b/".
        // The row scan has no bound of its own.
        for (String part : folder.getAbsolutePath().substring(1).split("/")) {
            int row = 0;
            while (!list.getAdapter().getItem(row).equals(part + "/")) {
                row++;
            }
            list.performItemClick(null, row, row);
        }
        picker.findViewById(R.id.file_ok).performClick();
        assertFalse(picker.isShowing());
        assertEquals(folder.getPath(), ((TextView) activity.findViewById(R.id.derectorytext)).getText().toString());
        // initDemo takes its file name from the static download_file_name and decodes %20 to a
        // space. The expected path is the picked folder plus that name, and the task it adds is
        // removed again.
        ClipBoardDownloadActivity.download_file_name = "river%20song.mp3";
        TasksManager.getImpl().initDemo("http://127.0.0.1/urlshare/music/river%20song.mp3?settings");
        assertEquals(folder.getPath() + "/river song.mp3",
                TasksManager.modelList.remove(TasksManager.modelList.size() - 1).getPath());

        // The vibration switch is clicked directly without idling, while sound goes through its
        // row. Both must end up checked and stored true.
        activity.findViewById(R.id.vibr).performClick();
        click(R.id.soundlayout);
        SharedPreferences settings = activity.getSharedPreferences("settings", Context.MODE_PRIVATE);
        assertTrue(checked(R.id.vibr) && checked(R.id.sou));
        assertTrue(settings.getBoolean("vibration", false) && settings.getBoolean("sound", false));
        // A task row's Light_sound_vibration reads those settings; with vibration on it vibrates
        // for 300 ms.
        new TaskItemViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_tasks_manager, null))
                .Light_sound_vibration();
        assertEquals(300, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        click(R.id.newbugreport);
        Dialog report = ShadowDialog.getLatestDialog();
        ((TextView) report.findViewById(R.id.autoCompleteTextView1)).setText("Pause loses the file");
        report.findViewById(R.id.mailsent).performClick();
        // The report text becomes the mail body, and sending closes the dialog.
        assertMail(chosen(), "bugs@support.example", "Buggreport", "Pause loses the file");
        assertFalse(report.isShowing());
        click(R.id.translate);
        // The translation row mails the fixed text kept in
        // DownloadSettings_fragment.translate_string.
        assertMail(chosen(), "info@support.example", "G-DM App Translation", DownloadSettings_fragment.translate_string);

        click(R.id.facebook_like);
        // With no app package installed, the like row opens the page's web address.
        assertEquals("https://www.facebook.com/example.page/", opened(activity));
        click(R.id.newlayout_help);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof Howtouse_gdm_fragment);
    }

    @Test
    public void helpRowsTellAFriendAndTheDeclaredHelpAndQrActivitiesOpen() {
        menu(SETTINGS);
        click(R.id.newlayout_help);
        // rows and links are parallel arrays: clicking rows[i] must open links[i].
        int[] rows = {R.id.layout_videos1, R.id.layout_videos2, R.id.layout_videos3, R.id.layout_videos4,
                R.id.layout_videos5, R.id.layout_setup};
        String[] links = {"https://youtu.be/4BrVo4424W8", "https://www.youtube.com/watch?v=TcIYGIFVsSA",
                "https://www.youtube.com/watch?v=XjXXDjeseeQ", "https://www.youtube.com/watch?v=2b7cBSVhOlY",
                "https://youtu.be/FIws_W7O67M", "http://setup-host.example/download/G-DM.exe"};
        for (int i = 0; i < rows.length; i++) {
            click(rows[i]);
            assertEquals(links[i], opened(activity));
        }
        // The help screen's ad arrives after the user has left it.
        Howtouse_gdm_fragment left = (Howtouse_gdm_fragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        menu(SETTINGS);
        left.onAdLoaded(null);

        menu(TELL_A_FRIEND);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The invite goes through a chooser titled by the app, with a plain-text send intent
        // inside.
        assertEquals("Invite friends via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent invite = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, invite.getAction());
        assertEquals("text/plain", invite.getType());
        assertTrue(invite.getStringExtra(Intent.EXTRA_TEXT).startsWith("Check out advanced Android Download manager"));

        // resolveActivity proves each class is declared in the manifest, and setup() proves it can
        // be created and resumed.
        for (Class<? extends Activity> declared : new Class[] {Howtouse_gdm.class, DecoderActivity.class}) {
            Intent open = new Intent(activity, declared);
            assertNotNull(activity.getPackageManager().resolveActivity(open, 0));
            Robolectric.buildActivity(declared, open).setup();
        }
        // Howtouse_gdm shows the same video rows as the help fragment, so row 3 opens links[2].
        Howtouse_gdm help = Robolectric.buildActivity(Howtouse_gdm.class).setup().get();
        help.findViewById(R.id.layout_videos3).performClick();
        assertEquals(links[2], opened(help));
    }

    @Test
    public void switchRowsToggleBothWaysAReopenedScreenShowsTheStoredValuesAndAnEmptyReportStaysOpen() {
        menu(SETTINGS);
        // Two clicks on the vibration row turn it on and back off, while one click on the sound
        // row leaves sound on.
        click(R.id.layotvibration);
        click(R.id.layotvibration);
        click(R.id.soundlayout);
        SharedPreferences settings = activity.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // A default of true means a false result can only come from a stored false.
        assertFalse(settings.getBoolean("vibration", true));
        assertTrue(settings.getBoolean("sound", false));
        // Reopening settings must read the stored values back into the switches rather than keep
        // the old view state.
        menu(SETTINGS);
        assertFalse(checked(R.id.vibr));
        assertTrue(checked(R.id.sou));

        click(R.id.newbugreport);
        Dialog report = ShadowDialog.getLatestDialog();
        // With empty text, send does nothing: the dialog stays open and no mail chooser is
        // started.
        report.findViewById(R.id.mailsent).performClick();
        assertTrue(report.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void facebookRowOpensTheAppLinkThatTheInstalledAppVersionTakes() {
        menu(SETTINGS);
        // Installing the package again with the next versionCode replaces the earlier install.
        // versions[i] selects links[i], so the first version gets the facewebmodal link and the
        // one below it gets the page-id link.
        int[] versions = {3002850, 3002849};
        String[] links = {"fb://facewebmodal/f?href=https://www.facebook.com/example.page/",
                "fb://page/" + DownloadSettings_fragment.FACEBOOK_PAGE_ID};
        for (int i = 0; i < versions.length; i++) {
            PackageInfo facebook = new PackageInfo();
            facebook.packageName = "com.facebook.katana";
            facebook.versionCode = versions[i];
            facebook.applicationInfo = new ApplicationInfo();
            facebook.applicationInfo.packageName = facebook.packageName;
            shadowOf(activity.getPackageManager()).installPackage(facebook);
            click(R.id.facebook_like);
            assertEquals(links[i], opened(activity));
        }
    }
}
