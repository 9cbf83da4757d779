/*
 * Robolectric tests that drive the main screen's Downloads list against a local file server. Each
 * test starts a download through the clipboard download dialog with the server sending the file
 * slowly, so the task stays listed long enough to be paused, tapped or deleted. Helpers bind the
 * list by hand, read the first row and query the task table by URL. Assertions cover the row's
 * text, the task list in TasksManager, the downloaded file, the stored status, the vibrator and
 * the Completed tab.
 */
package com.liulishuo.filedownloader1.demo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.selnovia.download.PreferenceHelper;
import com.selnovia.download.R;
import com.selnovia.download.ShareUrl;
import com.selnovia.download.TestHost;
import com.telnolin.android.gdm.activities.ClipBoardDownloadActivity;
import com.telnolin.android.gdm.activities.ClipBoardDownloadTest;
import com.telnolin.android.gdm.database.TasksManager;
import com.telnolin.android.gdm.database.TasksManagerDBController;
import com.telnolin.android.gdm.database.TasksManagerDBOpenHelper;
import com.telnolin.android.gdm.domain.TasksManagerModel;
import com.telnolin.android.gdm.residingmenu.MainActivity_Residing_Menu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stubserver.BackendServer;

/** The Downloads tab pauses and resumes a running download, and its row dialog deletes and shares. */
@RunWith(RobolectricTestRunner.class)
public class DownloadListTest {

    private Application app;
    private BackendServer files;
    private ActivityController<MainActivity_Residing_Menu> screen;
    private MainActivity_Residing_Menu main;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Prepares the app and starts the server that serves the files; tearDown stops it.
        files = ClipBoardDownloadTest.prepare(app);
        // setup() takes the activity through create, start and resume, so its views and tabs
        // exist.
        screen = Robolectric.buildActivity(MainActivity_Residing_Menu.class).setup();
        main = screen.get();
    }

    @After
    public void tearDown() {
        // Downloads are paused before the server stops and the activity is destroyed.
        FileDownloader.getImpl().pauseAll();
        files.stop();
        screen.pause().stop().destroy();
    }

    /** Adds the file through the download dialog; the server then sends it slowly. */
    private String startSlowDownload(String file) throws Exception {
        // The file name stays URL-encoded here; the first test expects the listed name to show a
        // space.
        String url = "http://127.0.0.1:" + files.port() + "/urlshare/music/" + file;
        ClipBoardDownloadActivity dialog = ClipBoardDownloadTest.openWithClipboard(app, url);
        ClipBoardDownloadTest.waitForLookup(dialog);
        // Slow sending is switched on after the lookup has finished and before the start click.
        files.slowMusic(true);
        dialog.findViewById(R.id.clip_dl_start).performClick();
        TestHost.waitFor(() -> row() != null, 5000);
        return url;
    }

    private RecyclerView.ViewHolder row() {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recycler_view);
        // Measuring and laying out the list at a fixed 480 x 800 px binds its visible rows.
        // findViewHolderForAdapterPosition returns null while position 0 has no bound row, which
        // the wait in startSlowDownload relies on.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(0);
    }

    /** Taps the first row after showing another tab and the Downloads tab again, as a user coming back to it. */
    private void tapRow() {
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        pager.setCurrentItem(1);
        pager.setCurrentItem(0);
        row().itemView.performClick();
    }

    private String rowStatus() {
        return ((TextView) row().itemView.findViewById(R.id.downloadingstate)).getText().toString();
    }

    /**
     * Returns new_status for the task rows whose url equals the given one, so an empty cursor
     * means no row. The URL is bound as an argument, not pasted into the SQL.
     */
    private Cursor record(String url) {
        return new TasksManagerDBOpenHelper(app).getReadableDatabase().rawQuery(
                "SELECT new_status FROM " + TasksManagerDBController.TABLE_NAME + " WHERE url = ?", new String[]{url});
    }

    @Test
    public void rowButtonPausesAndResumesTheSameTaskUntilItMovesToCompleted() throws Exception {
        // Vibration is switched on so that completion can be checked on the vibrator below.
        app.getSharedPreferences("settings", 0).edit().putBoolean("vibration", true).commit();
        String url = startSlowDownload("river%20song.mp3");
        final TasksManagerModel task = TasksManager.modelList.get(0);
        TestHost.waitFor(() -> "Downloading".equals(rowStatus()), 5000);
        // 293.2 KB is 300240 bytes / 1024, the same byte count the paused size is checked against
        // below.
        assertTrue(((TextView) row().itemView.findViewById(R.id.downloadingspeed)).getText().toString().endsWith("/293.2 KB"));

        row().itemView.findViewById(R.id.btn_continue).performClick();
        TestHost.waitFor(() -> TasksManager.getImpl().getStatus(task.getId(), task.getPath()) == FileDownloadStatus.paused, 5000);
        assertEquals("Paused", rowStatus());
        // Two reads 300 ms apart must match, showing no bytes arrive while paused. The part must
        // be above 0 and below 300240, so the pause came mid-file.
        Thread.sleep(300);
        long part = TasksManager.getImpl().getSoFar(task.getId());
        Thread.sleep(300);
        assertEquals(part, TasksManager.getImpl().getSoFar(task.getId()));
        assertTrue(part > 0 && part < 300240);
        File target = new File(task.getPath());
        // The target path does not exist yet while the download is unfinished.
        assertFalse(target.exists());

        // The same button resumes the same task. Finished tasks leave modelList, so an empty list
        // means it completed.
        row().itemView.findViewById(R.id.btn_continue).performClick();
        TestHost.waitFor(() -> TasksManager.modelList.isEmpty(), 10000);

        assertArrayEquals(ClipBoardDownloadTest.read(url), Files.readAllBytes(target.toPath()));
        Cursor record = record(url);
        assertTrue(record.moveToFirst());
        // The finished task's stored status is expected to be C.
        assertEquals("C", record.getString(0));
        // 300 ms is the vibration length expected on completion with vibration on.
        assertEquals(300, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        ListView completed = (ListView) main.findViewById(R.id.download_completed_list);
        assertEquals(1, completed.getAdapter().getCount());
        // The Completed tab lists the task under its decoded name, with %20 shown as a space.
        assertEquals("river song.mp3", ((TasksManagerModel) completed.getAdapter().getItem(0)).getName());
    }

    @Test
    public void rowDialogSharesTheUrlAndDeletesAfterTheConfirm() throws Exception {
        String url = startSlowDownload("river%20song.mp3");
        TasksManagerModel task = TasksManager.modelList.get(0);
        RecyclerView.LayoutManager layout = ((RecyclerView) main.findViewById(R.id.recycler_view)).getLayoutManager();
        // The empty view lives in the Downloads fragment's root view and is hidden while a task is
        // listed.
        View empty = TasksManagerDemoActivity.rootView.findViewById(R.id.empty);
        TestHost.waitFor(() -> empty.getVisibility() == View.GONE, 3000);

        tapRow();
        Dialog options = ShadowDialog.getLatestDialog();
        options.findViewById(R.id.downloadingshare_url).performClick();
        // Idling the main looper lets the fragment transaction from the share click run.
        shadowOf(main.getMainLooper()).idle();
        // The ShareUrl fragment is added with an empty tag and reads the URL from a static field.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("") instanceof ShareUrl);
        assertEquals(url, TasksManagerDemoActivity.url_to_share_from_download);

        // With this flag set, the options dialog hides the share entry.
        PreferenceHelper.setSKIP_FLAG_STATUS(app, true);
        tapRow();
        options = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, options.findViewById(R.id.downloadingshare_url).getVisibility());
        options.findViewById(R.id.downloadingdelet).performClick();
        // Delete only asks for confirmation; the task stays until the positive button is pressed.
        assertEquals(1, TasksManager.modelList.size());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(main.getMainLooper()).idle();

        // After the confirm, the task is gone from the list, its file from disk and its row from
        // the table.
        assertTrue(TasksManager.modelList.isEmpty());
        assertFalse(new File(task.getPath()).exists());
        assertFalse(record(url).moveToFirst());

        // The one-second refresh keeps the list's layout (and scroll position) and shows the empty view.
        TestHost.waitFor(() -> empty.getVisibility() == View.VISIBLE, 3000);
        // The same LayoutManager instance must still be attached.
        assertSame(layout, ((RecyclerView) main.findViewById(R.id.recycler_view)).getLayoutManager());
    }

    /** The tapped download finishes while the delete confirm is open; the one listed after it stays. */
    @Test
    public void deleteConfirmedAfterTheTappedTaskFinishedKeepsTheOtherTask() throws Exception {
        String url = startSlowDownload("river%20song.mp3");
        TasksManagerModel tapped = TasksManager.modelList.get(0);
        ClipBoardDownloadActivity.download_file_name = "morning tone.wav";
        // A second task with another file name is added after the first, so it sits at index 1.
        TasksManager.getImpl().initDemo(url.replace("river%20song.mp3", "morning%20tone.wav"));
        TasksManagerModel other = TasksManager.modelList.get(1);

        tapRow();
        ShadowDialog.getLatestDialog().findViewById(R.id.downloadingdelet).performClick();
        // The tapped task finishes while the confirm dialog is open and leaves the list, so only
        // the other task remains.
        TestHost.waitFor(() -> TasksManager.modelList.size() == 1, 10000);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(main.getMainLooper()).idle();

        // Confirming then shows the error toast, and neither the other task, its row nor the
        // finished file is deleted.
        assertEquals(app.getString(R.string.Unexpectederroroccurred), ShadowToast.getTextOfLatestToast());
        assertSame(other, TasksManager.modelList.get(0));
        assertTrue(record(other.getUrl()).moveToFirst());
        assertTrue(new File(tapped.getPath()).exists());
    }
}
