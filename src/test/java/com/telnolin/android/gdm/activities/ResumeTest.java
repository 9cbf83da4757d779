/*
 * Checks how ResumeDialogActivity handles a file opened from a file manager. Each test writes a
 * partial download with gdmFile, opens it through a VIEW intent, and answers the alert dialog with
 * answer. The test then inspects the files in the download folder, the toasts, and any service the
 * activity queued. A local stub server supplies the song, so the resumed download can be compared
 * byte for byte. setUp stores the folder path in preferences before any activity is built, and
 * tearDown stops the server.
 */
package com.telnolin.android.gdm.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.selnovia.download.R;
import com.selnovia.download.TestHost;
import com.yyxu.download.services.DownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import stubserver.BackendServer;

/** A .gdm file opened from a file manager resumes its download into the download folder. */
@RunWith(RobolectricTestRunner.class)
public class ResumeTest {
    /**
     * A fresh stub HTTP server for each test. link() builds every URL from its port.
     */
    private BackendServer server;
    private Application app;
    private File folder;

    @Before
    public void startFileServerAndChooseFolder() throws IOException {
        // Port 0 lets the system choose any free port, which link() reads back through port().
        server = BackendServer.startHttp(0);
        app = RuntimeEnvironment.getApplication();
        // The folder path is stored under "foldername"/"fold" before any activity starts, so every
        // copy and download lands in a directory the assertions know.
        folder = new File(app.getExternalFilesDir(null), "GDM");
        app.getSharedPreferences("foldername", Context.MODE_PRIVATE).edit().putString("fold", folder.getPath()).commit();
    }

    @After
    public void stopFileServer() {
        server.stop();
    }

    private String link() {
        // The last segment stays percent-encoded; that encoded form is the key the app stores the
        // decoded name under, as the upper-case test checks.
        return "http://127.0.0.1:" + server.port() + "/urlshare/music/river%20song.mp3";
    }

    /** A .gdm file as the app leaves it: the link padded with '*' to 1001 bytes, then the data so far. */
    private File gdmFile(String name, byte[] data, int have) throws IOException {
        // The data always starts at offset 1001. A link longer than 1001 bytes would make
        // arraycopy throw.
        byte[] header = new byte[1001];
        Arrays.fill(header, (byte) '*');
        byte[] url = link().getBytes(StandardCharsets.UTF_8);
        System.arraycopy(url, 0, header, 0, url.length);
        // Written to the external storage root, where a file manager would show it, rather than
        // into the download folder.
        File file = new File(Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(header);
        // have lets a test keep only a prefix of the data, for example the first 5000 bytes of the
        // song, to stand for an interrupted download.
        out.write(data, 0, have);
        out.close();
        return file;
    }

    /** What a file manager sends for a file. */
    private static Intent view(File file) {
        // A file Uri plus the octet-stream type. The first test checks that the manifest routes
        // exactly this intent to ResumeDialogActivity.
        return new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "application/octet-stream");
    }

    private static ResumeDialogActivity open(File file) {
        // setup() runs the activity through create, start and resume, so the dialog is already
        // showing when this returns.
        return Robolectric.buildActivity(ResumeDialogActivity.class, view(file)).setup().get();
    }

    /** Presses a button of the question and lets the click reach the activity. */
    private static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aGdmFileResumesItsLinkIntoTheDownloadFolderUnderItsName() throws Exception {
        // The whole song is fetched once from the stub. It serves both as the source of the
        // 5000-byte prefix and as the expected final content.
        byte[] song = ClipBoardDownloadTest.read(link());
        File gdm = gdmFile("river song$mp3.gdm", song, 5000);
        assertEquals(ResumeDialogActivity.class.getName(),
                app.getPackageManager().resolveActivity(view(gdm), 0).activityInfo.name);
        ResumeDialogActivity activity = open(gdm);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        // The source holds 1001 + 5000 = 6001 bytes, but the copy holds 5000, so the header is
        // dropped. The '$' in the name becomes '.' and the .gdm ending is kept.
        assertEquals(5000, new File(folder, "river song.mp3.gdm").length());

        // The activity only requests the service. The test starts DownloadService itself with that
        // intent, using flags 0 and start id 1.
        Intent resume = shadowOf(app).getNextStartedService();
        Robolectric.buildService(DownloadService.class, resume).create().startCommand(0, 1);
        final File done = new File(folder, "river song.mp3");
        // The download runs off the test thread, so the test polls for up to 5000 ms until the
        // file reaches the full song length.
        TestHost.waitFor(() -> done.length() == song.length, 5000);
        assertArrayEquals(song, Files.readAllBytes(done.toPath()));
        assertFalse(new File(folder, "GDM.txt").exists());
    }

    @Test
    public void otherFilesCloseAtOnceCancelClosesAndANameWithoutTheExtensionMarkIsRefused() throws Exception {
        // A name without the .gdm ending makes the activity finish straight away, so no dialog is
        // ever created.
        File notes = new File(app.getCacheDir(), "notes.txt");
        assertTrue(notes.createNewFile());
        assertTrue(open(notes).isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        ResumeDialogActivity cancelled = open(gdmFile("river song$mp3.gdm", new byte[10], 10));
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(cancelled.isFinishing());

        // A name that lacks the '$' mark cannot be turned back into name plus extension. It is
        // refused only after the user confirms.
        ResumeDialogActivity corrupted = open(gdmFile("river song.gdm", new byte[10], 10));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(corrupted.isFinishing());
        assertEquals("This file name corrupted", ShadowToast.getTextOfLatestToast());
        // No service queued and no copy written shows that the refusal stops before any download
        // work.
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(new File(folder, "river song.mp3.gdm").exists());
    }

    @Test
    public void anUpperCaseExtensionIsStrippedLikeALowerCaseOne() throws Exception {
        open(gdmFile("river song$mp3.GDM", new byte[10], 10));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(10, new File(folder, "river song.mp3.gdm").length());
        // The preference maps the still-encoded segment "river%20song.mp3" to the decoded file
        // name.
        assertEquals("river song.mp3", app.getSharedPreferences("name", Context.MODE_PRIVATE).getString("river%20song.mp3", null));
    }

    @Test
    public void anEmptyOrMissingGdmFileEndsTheScreenWithAnError() throws Exception {
        // One file exists with zero bytes and the other is never created. Both must produce the
        // same generic error toast.
        File empty = new File(Environment.getExternalStorageDirectory(), "empty$mp3.gdm");
        assertTrue(empty.createNewFile());
        for (File gdm : new File[] {empty, new File(empty.getParent(), "gone$mp3.gdm")}) {
            ResumeDialogActivity activity = open(gdm);
            answer(DialogInterface.BUTTON_POSITIVE);
            assertTrue(activity.isFinishing());
            assertEquals(app.getString(R.string.Unexpectederroroccurred), ShadowToast.getTextOfLatestToast());
        }
        // Checked after the loop, so neither file queued a service.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
