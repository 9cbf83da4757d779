/*
 * Checks scheduling a link from the clipboard download dialog and the alarm that later starts it.
 * setUp uses ClipBoardDownloadTest.prepare to get a BackendServer that serves the files, and
 * starts the main screen whose lifecycle tearDown ends. The schedule helper drives the date picker
 * and then the time picker; the tests then read the Database rows, the alarms held by
 * ShadowAlarmManager and the Scheduled tab (pager page 2). Delivering an alarm's saved intent to
 * AlarmReciever must delete its row, show the pending toast, and download the file through
 * TasksManager. tearDown pauses every FileDownloader task before stopping the server and
 * destroying the activity.
 */
package com.telnolin.android.gdm.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.liulishuo.filedownloader.FileDownloader;
import com.selnovia.download.R;
import com.selnovia.download.TestHost;
import com.telnolin.android.gdm.activities.ClipBoardDownloadActivity;
import com.telnolin.android.gdm.activities.ClipBoardDownloadTest;
import com.telnolin.android.gdm.database.Database;
import com.telnolin.android.gdm.database.TasksManager;
import com.telnolin.android.gdm.domain.Scheduleddomain;
import com.telnolin.android.gdm.reciever.AlarmReciever;
import com.telnolin.android.gdm.residingmenu.MainActivity_Residing_Menu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import stubserver.BackendServer;

/** The download dialog schedules a link; the alarm starts it; the Scheduled tab lists and deletes it. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    private Application app;
    private BackendServer files;
    private ActivityController<MainActivity_Residing_Menu> screen;
    private MainActivity_Residing_Menu main;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        files = ClipBoardDownloadTest.prepare(app);
        // The controller is kept, not just the activity, so tearDown can run pause, stop and
        // destroy in order.
        screen = Robolectric.buildActivity(MainActivity_Residing_Menu.class).setup();
        main = screen.get();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @After
    public void tearDown() {
        // Downloads are paused before the file server stops, so no transfer is left reading from
        // it.
        FileDownloader.getImpl().pauseAll();
        files.stop();
        screen.pause().stop().destroy();
    }

    /**
     * Returns the dialog only after ClipBoardDownloadTest.waitForLookup has returned for it.
     */
    private ClipBoardDownloadActivity lookedUp(String url) throws Exception {
        ClipBoardDownloadActivity dialog = ClipBoardDownloadTest.openWithClipboard(app, url);
        ClipBoardDownloadTest.waitForLookup(dialog);
        return dialog;
    }

    /** Schedule -> date picker -> time picker (left at its preset, now, when hour is negative). */
    private static void schedule(ClipBoardDownloadActivity dialog, Calendar day, int hour, int minute) {
        // The phone's clock reads the real time (android.text.format.Time and java.util.Calendar agree).
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // Clicking schedule opens the date picker first; its positive button then opens the time
        // picker, and each step idles the looper so the next dialog exists.
        dialog.findViewById(R.id.clip_Shedule).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based, the same as DatePickerDialog.updateDate expects, so it is
        // passed through unchanged.
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // A negative hour leaves the time picker at its preset, so scheduling today at that time
        // tests the refusal of a time that is not in the future.
        if (hour >= 0) {
            time.updateTime(hour, minute);
        }
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Keeps the current time of day and only moves the date one day ahead.
     */
    private static Calendar tomorrow() {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 1);
        return day;
    }

    private int scheduleRows() {
        // Counts every saved schedule row and closes the cursor before returning.
        Cursor rows = new Database(app).getValue();
        int n = rows.getCount();
        rows.close();
        return n;
    }

    /**
     * Page index 2 of the main pager is the Scheduled tab, whose list is then found by id.
     */
    private ListView scheduledTab() {
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
        return (ListView) main.findViewById(R.id.scheduled_main_screen_schedulelist);
    }

    @Test
    public void futureTimeIsSavedListedAndStartedByTheAlarm() throws Exception {
        String url = "http://127.0.0.1:" + files.port() + "/urlshare/music/river%20song.mp3";
        ClipBoardDownloadActivity dialog = lookedUp(url);
        Calendar day = tomorrow();
        schedule(dialog, day, 10, 30);
        assertTrue(dialog.isFinishing());

        Cursor row = new Database(app).getValue();
        assertTrue(row.moveToFirst());
        assertEquals("river song.mp3", row.getString(row.getColumnIndex(Database.NAME)));
        // The date is stored as day/month/year without zero padding, with month + 1 because
        // Calendar months start at 0; for example day 5 of Calendar month 2 is stored as "5/3/"
        // followed by the year.
        assertEquals(day.get(Calendar.DAY_OF_MONTH) + "/" + (day.get(Calendar.MONTH) + 1) + "/" + day.get(Calendar.YEAR),
                row.getString(row.getColumnIndex(Database.SCHEDULE_DATE)));
        assertEquals("10:30", row.getString(row.getColumnIndex(Database.SCHEDULE_TIME)));
        assertEquals(url, row.getString(row.getColumnIndex(Database.DOWNLOAD_LINK)));
        row.close();

        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        day.set(Calendar.HOUR_OF_DAY, 10);
        day.set(Calendar.MINUTE, 30);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        // The alarm must fire at 10:30:00.000 on the chosen day, allowing a 2000 ms difference.
        assertEquals(day.getTimeInMillis(), alarm.getTriggerAtMs(), 2000);

        ListView tab = scheduledTab();
        assertEquals(1, tab.getAdapter().getCount());
        Scheduleddomain listed = (Scheduleddomain) tab.getAdapter().getItem(0);
        assertEquals("river song.mp3", listed.getFilname());
        assertEquals(R.drawable.ic_audio, listed.getImageid());

        // The alarm fires in a process where no download dialog ran.
        ClipBoardDownloadActivity.download_file_name = null;
        // The intent saved in the alarm's PendingIntent is handed straight to a new receiver, just
        // as the alarm would deliver it.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        new AlarmReciever().onReceive(app, fired);

        // Firing removes the schedule row, then queues the download as the first TasksManager
        // model.
        assertEquals(0, scheduleRows());
        assertEquals(app.getString(R.string.download_pending), ShadowToast.getTextOfLatestToast());
        assertEquals("river song.mp3", TasksManager.modelList.get(0).getName());
        final File target = new File(TasksManager.modelList.get(0).getPath());
        final byte[] expected = ClipBoardDownloadTest.read(url);
        // Waits up to 10000 ms for the file to reach the served length, then compares every byte.
        TestHost.waitFor(() -> target.length() == expected.length, 10000);
        assertArrayEquals(expected, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void pastTimeIsRefusedAndDeleteFromTheTabRemovesRowAndAlarm() throws Exception {
        ClipBoardDownloadActivity dialog = lookedUp("http://127.0.0.1:" + files.port() + "/urlshare/music/morning%20tone.wav");
        schedule(dialog, Calendar.getInstance(), -1, -1);
        assertEquals(app.getString(R.string.PleaseSelectAValidTime), ShadowToast.getTextOfLatestToast());
        assertEquals(0, scheduleRows());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        // A refused time leaves the dialog open, so the same dialog is scheduled again for
        // tomorrow at 08:00.
        assertFalse(dialog.isFinishing());

        schedule(dialog, tomorrow(), 8, 0);
        assertEquals(1, scheduleRows());
        assertEquals(1, alarms.getScheduledAlarms().size());

        ListView tab = scheduledTab();
        assertEquals(1, tab.getAdapter().getCount());
        // Tapping the row opens a dialog whose delete button raises a confirmation; its positive
        // button removes both the row and the alarm.
        tab.performItemClick(tab.getAdapter().getView(0, null, tab), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.schedule_delete_dialog_scheduledelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, scheduleRows());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(0, tab.getAdapter().getCount());
    }

    @Test
    public void deleteRemovesTheTappedRowWhenAnUnlistedOneComesFirstAndFlvIsListed() {
        Database db = new Database(app);
        db.saveSchedules("1", "notes.xyz", "1/1/2030", "08:00", "http://127.0.0.1/notes.xyz");
        db.saveSchedules("2", "clip.flv", "1/1/2030", "09:00", "http://127.0.0.1/clip.flv");
        ListView tab = scheduledTab();
        // Of the two saved rows only clip.flv is listed, since notes.xyz is left out, so list
        // position 0 maps to the database's second row.
        assertEquals(1, tab.getAdapter().getCount());
        assertEquals("clip.flv", ((Scheduleddomain) tab.getAdapter().getItem(0)).getFilname());
        tab.performItemClick(tab.getAdapter().getView(0, null, tab), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.schedule_delete_dialog_scheduledelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Cursor left = db.getValue();
        assertTrue(left.moveToFirst());
        // Deleting list position 0 must remove the clip.flv row it shows, leaving notes.xyz as the
        // only row.
        assertEquals("notes.xyz", left.getString(left.getColumnIndex(Database.NAME)));
        assertEquals(1, left.getCount());
        left.close();
    }

    @Test
    public void theAlarmStartsItsDownloadWithMoreThanTwentySchedulesSaved() {
        String url = "http://127.0.0.1:" + files.port() + "/urlshare/music/river%20song.mp3";
        Database db = new Database(app);
        // Saves schedules with IDs 1 to 21, and only ID 21 points at the served file.
        for (int id = 1; id <= 21; id++) {
            db.saveSchedules("" + id, id + ".mp3", "1/1/2030", "08:00", id == 21 ? url : "http://127.0.0.1/" + id);
        }
        // The alarm intent is built by hand with ID 21 as an int, the link and the name, as the
        // alarm would carry them.
        Intent fired = new Intent().putExtra(Database.ID, 21).putExtra(Database.DOWNLOAD_LINK, url)
                .putExtra(Database.NAME, "21.mp3");
        new AlarmReciever().onReceive(app, fired);
        assertEquals(app.getString(R.string.download_pending), ShadowToast.getTextOfLatestToast());
        // Of 21 rows, only the fired one is deleted, so 20 remain.
        assertEquals(20, scheduleRows());
    }

    @Test
    public void aScheduleSavedAfterAnEarlierOneWasDeletedGetsItsOwnRow() throws Exception {
        // Of two schedules, the one with ID 0 was deleted and ID 1 is left.
        new Database(app).saveSchedules("1", "old.mp3", "1/1/2030", "08:00", "http://127.0.0.1/old.mp3");
        // A new schedule saved after a row with ID "1" already exists must add a second row, not
        // replace that one.
        schedule(lookedUp("http://127.0.0.1:" + files.port() + "/urlshare/music/river%20song.mp3"), tomorrow(), 9, 0);
        assertEquals(2, scheduleRows());
    }
}
