/*
 * Tests the clipboard download dialog. The dialog is opened either with a link already on the
 * clipboard or from the main screen's add-URL menu item. It looks the link up, shows a name and
 * size or an error layout, and on start saves the file under StorageUtils.FILE_ROOT and records a
 * row in the tasks database. prepare gives each test a new HTTP stub server on a free port and an
 * empty task list; tearDown pauses every download before stopping that server. waitForLookup waits
 * for either outcome of the lookup.
 */
package com.telnolin.android.gdm.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selnovia.download.R;
import com.selnovia.download.TestHost;
import com.telnolin.android.gdm.database.TasksManager;
import com.telnolin.android.gdm.database.TasksManagerDBController;
import com.telnolin.android.gdm.database.TasksManagerDBOpenHelper;
import com.telnolin.android.gdm.reciever.AlarmReciever;
import com.telnolin.android.gdm.residingmenu.BaseActivity;
import com.telnolin.android.gdm.residingmenu.MainActivity_Residing_Menu;
import com.telnolin.android.gdm.utils.StorageUtils;
import com.liulishuo.filedownloader.FileDownloader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Base64;

import stubserver.BackendServer;

/** A link from the clipboard is looked up, started, and downloaded into the download folder. */
@RunWith(RobolectricTestRunner.class)
public class ClipBoardDownloadTest {

    private Application app;
    /**
     * A new server per test, started on a port chosen by the system; link() builds URLs from its
     * port.
     */
    private BackendServer files;

    /** A fresh start for a download test: storage permission, the downloader, a file server, no tasks. */
    public static BackendServer prepare(Application app) throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestHost.host(app);
        // Static flags outlive a test, so they are cleared here.
        Download_fragment.url_paste_frm_plus = false;
        AlarmReciever.hasReceivedTask = false;
        // Fixes the download folder so tests can name the file a download must produce.
        StorageUtils.FILE_ROOT = Environment.getExternalStorageDirectory() + "/GDM";
        // Creates the database controller and the TasksManager singleton, then empties its model
        // list so no task from an earlier test remains.
        new TasksManagerDBController();
        TasksManager.getImpl();
        TasksManager.modelList.clear();
        // Port 0 lets the system choose a free port, which files.port() reports.
        return BackendServer.startHttp(0);
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        files = prepare(app);
    }

    @After
    public void tearDown() {
        // Downloads are paused before the server they read from is stopped.
        FileDownloader.getImpl().pauseAll();
        files.stop();
    }

    private String link(String file) {
        return "http://127.0.0.1:" + files.port() + "/urlshare/music/" + file;
    }

    /**
     * Fetches a URL's whole body directly, bypassing the app, as the reference bytes a download
     * must match.
     */
    public static byte[] read(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** Puts the link on the clipboard as the app's download actions do and opens the dialog. */
    public static ClipBoardDownloadActivity openWithClipboard(Context context, String url) {
        // The same manager goes into the static field on BaseActivity and receives the plain-text
        // clip.
        BaseActivity.clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        BaseActivity.clipboard.setPrimaryClip(ClipData.newPlainText("label", url));
        return Robolectric.buildActivity(ClipBoardDownloadActivity.class).setup().get();
    }

    public static void waitForLookup(final ClipBoardDownloadActivity dialog) throws Exception {
        // Either the size or the error layout ends the wait; the test fails after 10 s.
        TestHost.waitFor(() -> dialog.findViewById(R.id.clipboard_dialog_filesize).getVisibility() == View.VISIBLE
                || dialog.findViewById(R.id.error_layout).getVisibility() == View.VISIBLE, 10000);
    }

    @Test
    public void clipboardLinkIsLookedUpAndDownloadedIntoTheDownloadFolder() throws Exception {
        String url = link("river%20song.mp3");
        ClipBoardDownloadActivity dialog = openWithClipboard(app, url);
        waitForLookup(dialog);

        // The name is expected decoded, with the "%20" turned into a space.
        assertEquals("river song.mp3", ((TextView) dialog.findViewById(R.id.clip_downloadfilename)).getText().toString());
        // The 293 KB stub file is expected to appear as "0.293M".
        assertEquals("0.293M", ((TextView) dialog.findViewById(R.id.clipboard_dialog_filesize)).getText().toString());

        dialog.findViewById(R.id.clip_dl_start).performClick();
        // Starting is expected to close the dialog at once, with the download running on.
        assertTrue(dialog.isFinishing());

        final File target = new File(StorageUtils.FILE_ROOT, "river song.mp3");
        final byte[] expected = read(url);
        // Waits until the file on disk reaches the size served, then compares every byte.
        TestHost.waitFor(() -> target.length() == expected.length, 10000);
        assertArrayEquals(expected, Files.readAllBytes(target.toPath()));

        Cursor row = new TasksManagerDBOpenHelper(app).getReadableDatabase().rawQuery(
                "SELECT name, path, new_status FROM " + TasksManagerDBController.TABLE_NAME + " WHERE url = ?", new String[]{url});
        assertTrue(row.moveToFirst());
        assertEquals("river song.mp3", row.getString(0));
        assertEquals(target.getPath(), row.getString(1));
        // The row records the URL, the decoded name and the full path in the download folder; "N"
        // is the status value the test expects.
        assertEquals("N", row.getString(2));
        row.close();
    }

    @Test
    public void plusItemShakesOnAnEmptyLinkAndRetriesAnUnreachableOne() throws Exception {
        ActivityController<MainActivity_Residing_Menu> screen = Robolectric.buildActivity(MainActivity_Residing_Menu.class).setup();
        shadowOf(screen.get()).clickMenuItem(R.id.addurl_menu_adurl);
        // The dialog is built from the intent the menu item started, after which the main screen
        // is taken down.
        ClipBoardDownloadActivity dialog = Robolectric.buildActivity(ClipBoardDownloadActivity.class,
                shadowOf(screen.get()).getNextStartedActivity()).setup().get();
        screen.pause().stop().destroy();
        EditText link = (EditText) dialog.findViewById(R.id.clip_downlinket);
        View addRow = dialog.findViewById(R.id.parent_canceladd);

        // With an empty link, the plus button is expected to animate the field and show the add
        // row.
        dialog.findViewById(R.id.clip_add_plus).performClick();
        assertNotNull(link.getAnimation());
        assertEquals(View.VISIBLE, addRow.getVisibility());

        // Opening and then closing a socket yields a local port where nothing listens, so the
        // lookup fails at once with a refused connection.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        link.setText("http://127.0.0.1:" + closed.getLocalPort() + "/urlshare/music/river%20song.mp3");
        dialog.findViewById(R.id.clip_add_plus).performClick();
        waitForLookup(dialog);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.error_layout).getVisibility());

        // A file served without Content-Disposition is named from its URL.
        link.setText(hostedWithoutDisposition());
        // Retry is expected to hide the error layout at once, before the new lookup finishes.
        dialog.findViewById(R.id.clip_retry_error).performClick();
        assertEquals(View.GONE, dialog.findViewById(R.id.error_layout).getVisibility());
        waitForLookup(dialog);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.clipboard_dialog_filesize).getVisibility());
        assertEquals("thumb.jpg", ((TextView) dialog.findViewById(R.id.clip_downloadfilename)).getText().toString());
    }

    /** A picture uploaded as registration does; the server names it "1_thumb.jpg" and sends no Content-Disposition. */
    private String hostedWithoutDisposition() throws Exception {
        String base = "http://127.0.0.1:" + files.port() + "/urlshare/";
        HttpURLConnection post = (HttpURLConnection) new URL(base + "mobenregisterimg.php").openConnection();
        post.setDoOutput(true);
        String jpeg = Base64.getEncoder().encodeToString(new byte[]{(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9});
        post.getOutputStream().write(("name=A&number=5550100&password=pw&image=" + URLEncoder.encode(jpeg, "UTF-8")).getBytes("UTF-8"));
        assertEquals(200, post.getResponseCode());
        return base + "images/1_thumb.jpg";
    }

    @Test
    public void linkOpenedOfflineShowsTheErrorAndRetryLooksItUpOnceOnline() throws Exception {
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the active network so it can be restored after the offline part.
        NetworkInfo online = network.getActiveNetworkInfo();
        // No active network makes the phone offline for the lookup.
        shadowOf(network).setActiveNetworkInfo(null);
        ClipBoardDownloadActivity dialog = openWithClipboard(app, link("river%20song.mp3"));
        waitForLookup(dialog);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.error_layout).getVisibility());
        // The progress bar must be hidden once the error shows.
        assertEquals(View.GONE, dialog.findViewById(R.id.clipboard_dialog_pgbrdownload).getVisibility());

        shadowOf(network).setActiveNetworkInfo(online);
        // With the network restored, retry is expected to repeat the lookup and succeed.
        dialog.findViewById(R.id.clip_retry_error).performClick();
        waitForLookup(dialog);
        assertEquals("river song.mp3", ((TextView) dialog.findViewById(R.id.clip_downloadfilename)).getText().toString());
        // The MIME type comes from the ".mp3" extension.
        assertEquals("audio/mpeg", ClipBoardDownloadActivity.getMimeType(link("river%20song.mp3")));
    }

    @Test
    public void startRefusesAnInvalidUrlAndTooLittleSpace() throws Exception {
        String url = link("river%20song.mp3");
        ClipBoardDownloadActivity dialog = openWithClipboard(app, url);
        waitForLookup(dialog);
        EditText link = (EditText) dialog.findViewById(R.id.clip_downlinket);

        // A link with no scheme is refused with a toast before any space check.
        link.setText("www.example.com/river song.mp3");
        dialog.findViewById(R.id.clip_dl_start).performClick();
        assertEquals("Invalid url", ShadowToast.getTextOfLatestToast());

        // 64 KB free for the 293 KB file
        link.setText(url);
        // Robolectric's StatFs uses 4096-byte blocks, so 16 free blocks are 16 × 4096 = 65536
        // bytes, too little for the file.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 16, 16, 16);
        dialog.findViewById(R.id.clip_dl_start).performClick();
        assertEquals(app.getString(R.string.Insufficientspacetodownload_), ShadowToast.getTextOfLatestToast());
        // After the refusal the dialog must stay open and no task may be queued.
        assertFalse(dialog.isFinishing());
        assertTrue(TasksManager.modelList.isEmpty());
    }
}
