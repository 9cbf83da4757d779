/*
 * Checks the Completed tab's row dialog and streaming a completed file. completed writes a file
 * under a GDM folder and records it as a finished task in TasksManagerDBController;
 * openCompletedTab then opens page 1 of the main screen's pager and keeps the activity in a field
 * for reading started intents. rowDialog taps a row and returns the newest dialog, whose buttons
 * are checked for open, send, details, delete, and streaming through an HTTP server on port 1221
 * that requires WiFi. The @After method stops the static Downloadingcompleted.server so the port
 * is free for the next test.
 */
package com.telnolin.android.gdm.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnovia.download.R;
import com.selnovia.download.TestHost;
import com.telnolin.android.gdm.activities.ClipBoardDownloadActivity;
import com.telnolin.android.gdm.activities.Download_fragment;
import com.telnolin.android.gdm.database.TasksManagerDBController;
import com.telnolin.android.gdm.domain.TasksManagerModel;
import com.telnolin.android.gdm.reciever.AlarmReciever;
import com.telnolin.android.gdm.residingmenu.MainActivity_Residing_Menu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.TimeZone;

/** The Completed tab's row dialog, and streaming a completed file over WiFi. */
@RunWith(RobolectricTestRunner.class)
public class CompletedFilesTest {

    private Application app;
    private File folder;
    private MainActivity_Residing_Menu activity;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        folder = new File(Environment.getExternalStorageDirectory(), "GDM");
        folder.mkdirs();
        // A static flag that survives between tests in the same JVM, so it is reset to false
        // before each test.
        AlarmReciever.hasReceivedTask = false;
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void stopServer() {
        if (Downloadingcompleted.server != null) {
            Downloadingcompleted.server.stop();
        }
    }

    /** A finished download as the app keeps it: added with status "N" under the dialog's name, then marked "C". */
    private File completed(String name, String date, int size) throws Exception {
        File file = new File(folder, name);
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            // Each byte is (byte)(i * 7), so content differs from offset to offset; for example i
            // = 40 gives 280, which wraps to 24.
            data[i] = (byte) (i * 7);
        }
        Files.write(file.toPath(), data);
        // The static is assigned before addTask runs, and addTask stores the row under it.
        ClipBoardDownloadActivity.download_file_name = name;
        TasksManagerModel model = new TasksManagerDBController()
                .addTask("http://127.0.0.1/music/" + name, file.getAbsolutePath(), "N", date);
        // The new row's numeric id is passed as a string to move it from "N" to "C".
        TasksManagerDBController.update_task_status(String.valueOf(model.getId()), "C");
        return file;
    }

    private ListView openCompletedTab() {
        TestHost.host(app);
        activity = Robolectric.buildActivity(MainActivity_Residing_Menu.class).setup().get();
        // mPager is a static on Download_fragment; page index 1 is the Completed tab.
        Download_fragment.mPager.setCurrentItem(1);
        idle();
        return (ListView) activity.findViewById(R.id.download_completed_list);
    }

    private static Dialog rowDialog(ListView list, int position) {
        // Clicks with a freshly built row view and uses the position as both position and id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void completedRowsOpenSendShowDetailsAndDelete() throws Exception {
        File song = completed("river song.mp3", "2024-01-01 10:00:00", 600 * 1024);
        File doc = completed("notes.pdf", "2024-02-01 10:00:00", 2048);
        ListView list = openCompletedTab();
        assertEquals(2, list.getAdapter().getCount());
        // Rows are ordered by date, newest first: notes.pdf has the later date, and in the next
        // test Clip.Mp4, added first but dated latest, is also at position 0.
        assertEquals("notes.pdf", ((TasksManagerModel) list.getAdapter().getItem(0)).getName());
        ImageView icon = (ImageView) list.getAdapter().getView(1, null, list).findViewById(R.id.imageButton1);
        assertEquals(R.drawable.ic_audio, shadowOf(icon.getDrawable()).getCreatedFromResId());

        rowDialog(list, 1).findViewById(R.id.open).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(song), view.getData());
        // The MIME type follows the file extension: .mp3 opens as audio/mpeg here, .pdf is sent as
        // application/pdf, and .Mp4 opens as video/mp4 below.
        assertEquals("audio/mpeg", view.getType());

        rowDialog(list, 0).findViewById(R.id.send).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Send is wrapped in a chooser; the real ACTION_SEND intent, carrying the file URI as
        // EXTRA_STREAM, sits in the chooser's EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        assertEquals(Uri.fromFile(doc), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // The choice dialog closes only after the details are shown in the Lato font.
        Dialog choice = rowDialog(list, 1);
        choice.findViewById(R.id.details).performClick();
        idle();
        assertFalse(choice.isShowing());
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("river song.mp3", text(details, R.id.fileinfo_filename));
        // 600 * 1024 = 614400 bytes, and 614400 / 1048576 = 0.5859..., shown as "0.58m"; the third
        // decimal is dropped, not rounded up to 0.59.
        assertEquals("0.58m", text(details, R.id.filesizess)); // 600 KB
        assertEquals("Music File", text(details, R.id.filetype));
        assertEquals(song.getAbsolutePath(), text(details, R.id.filelocation));

        rowDialog(list, 0).findViewById(R.id.delete123).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // The negative button of the delete prompt removes the row from the database and the list
        // but leaves the file on disk.
        assertTrue(doc.exists());
        List<TasksManagerModel> left = new TasksManagerDBController().getAllCompletedTasks();
        assertEquals(1, left.size());
        assertEquals(1, list.getAdapter().getCount());

        // With the pdf's row gone, position 0 is now the song; the positive button this time also
        // deletes the file.
        rowDialog(list, 0).findViewById(R.id.delete123).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(song.exists());
        assertTrue(new TasksManagerDBController().getAllCompletedTasks().isEmpty());
    }

    private static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.imageButton1)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void rowsOfAnyNameShowDateAndIconAndOpenAndASendFailureIsShown() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // The default time zone is JVM-wide, so it is saved first and restored in finally after
        // the date check.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            File clip = completed("Clip.Mp4", "2024-04-01 10:00:00", 100);
            completed("notes.pdf", "2024-03-01 10:00:00", 100);
            completed("page.html", "2024-02-01 10:00:00", 100);
            completed("river song.mp3", "2024-01-01 10:00:00", 100);
            ListView list = openCompletedTab();
            // One recycled row view shows each file in turn.
            View row = list.getAdapter().getView(3, null, list);
            assertEquals(R.drawable.ic_audio, icon(row));
            // Passing the same row view back in as convertView shows that each call rebinds the
            // icon for its own position, not the previous one.
            assertEquals(R.drawable.ic_unknown_filetype, icon(list.getAdapter().getView(2, row, list)));
            assertEquals(R.drawable.ic_file, icon(list.getAdapter().getView(1, row, list)));
            // Clip.Mp4's mixed-case extension gets the unknown-type icon here, while opening it
            // below still uses video/mp4.
            assertEquals(R.drawable.ic_unknown_filetype, icon(list.getAdapter().getView(0, row, list)));
            // The date shown is the file's last-modified time formatted as "yyyy-MM-dd hh:mm a",
            // not the date string stored with the task.
            assertEquals(DateFormat.format("yyyy-MM-dd hh:mm a", clip.lastModified()).toString(),
                    ((TextView) row.findViewById(R.id.filedate_adapter)).getText().toString());

            rowDialog(list, 0).findViewById(R.id.open).performClick();
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Uri.fromFile(clip), view.getData());
            assertEquals("video/mp4", view.getType());

            // With activity checking on, Robolectric throws when no activity matches a started
            // intent, and the send then ends in the error toast.
            shadowOf(app).checkActivities(true); // no app takes the send now
            rowDialog(list, 1).findViewById(R.id.send).performClick();
            assertEquals(app.getString(R.string.Unexpectederroroccurred), ShadowToast.getTextOfLatestToast());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void streamWhenThePortIsTakenClosesWithAnError() throws Exception {
        TestHost.onWifi(app);
        completed("river song.mp3", "2024-01-01 10:00:00", 100);
        // Holding port 1221 makes the stream server fail to bind; try-with-resources releases it
        // afterward.
        try (ServerSocket taken = new ServerSocket(1221)) {
            rowDialog(openCompletedTab(), 0).findViewById(R.id.streaming).performClick();
            idle();
            // On the failed start the latest dialog is closed, no notification is posted, and only
            // the error toast is left.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals(app.getString(R.string.Unexpectederroroccurred), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(notifications).getNotification(1));
        }
    }

    @Test
    public void streamOnWifiServesTheFileUntilDone() throws Exception {
        TestHost.onWifi(app);
        File song = completed("river song.mp3", "2024-01-01 10:00:00", 5000);
        rowDialog(openCompletedTab(), 0).findViewById(R.id.streaming).performClick();
        idle();
        Dialog stream = ShadowDialog.getLatestDialog();
        String address = TestHost.decodeQr((ImageView) stream.findViewById(R.id.qrcode_gen_streamer_code));
        // The QR code carries the host, port 1221 and the file's raw absolute path; spaces are
        // left unencoded, so they are replaced with %20 before the URL is opened.
        assertEquals("http://127.0.0.1:1221" + song.getAbsolutePath(), address);
        Notification shown = shadowOf(notifications).getNotification(1);
        assertEquals("Open in a browser: http://127.0.0.1:1221",
                shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        try (InputStream in = new URL(address.replace(" ", "%20")).openStream()) {
            assertArrayEquals(Files.readAllBytes(song.toPath()), in.readAllBytes());
        }

        // The decline button ends the stream, which closes the dialog, cancels notification 1 and
        // frees the port.
        stream.findViewById(R.id.qr_declineButton).performClick();
        idle();
        assertFalse(stream.isShowing());
        assertNull(shadowOf(notifications).getNotification(1));
        TestHost.assertRefused("http://127.0.0.1:1221/");
    }

    @Test
    public void streamOnMobileDataOrOfflineAsksForWifi() throws Exception {
        completed("river song.mp3", "2024-01-01 10:00:00", 100);
        ListView list = openCompletedTab();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // First runs on the default mobile network, then with no active network; each pass
        // dismisses the WiFi prompt with its positive button before the next.
        for (boolean mobile : new boolean[] {true, false}) {
            if (!mobile) {
                shadowOf(cm).setActiveNetworkInfo(null);
            }
            rowDialog(list, 0).findViewById(R.id.streaming).performClick();
            idle();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(app.getString(R.string.wifiok), text(dialog, android.R.id.message));
            assertNull(shadowOf(notifications).getNotification(1));
            TestHost.assertRefused("http://127.0.0.1:1221/");
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
    }
}
