/*
 * Checks that the WiFi switch on the downloads screen runs an HTTP server on port 5555 over the
 * folder in StorageUtils.FILE_ROOT, and that it shows a QR dialog and notification 1 while on.
 * Turning the switch off clears all three. It also covers the switch turning back off without
 * WiFi, without storage permission or when the port is taken, the NetworkUtils status strings, and
 * HttpServer's listing and byte ranges. setUp points the static FILE_ROOT at a GDM folder under
 * external storage. The @After method puts FILE_ROOT back and stops any server still held in
 * Download_fragment.server, so the next test can bind the port. Tests drive the UI through click,
 * which runs queued main-looper work, and read the server through get.
 */
package com.telnolin.android.gdm.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnovia.download.R;
import com.selnovia.download.TestHost;
import com.telnolin.android.gdm.residingmenu.MainActivity_Residing_Menu;
import com.telnolin.android.gdm.utils.HttpServer;
import com.telnolin.android.gdm.utils.NetworkUtils;
import com.telnolin.android.gdm.utils.StorageUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The WiFi switch on the Downloads toolbar serves the download folder to a browser. */
@RunWith(RobolectricTestRunner.class)
public class WifiServerTest {

    private Application app;
    private File folder;
    private NotificationManager notifications;
    /**
     * Holds FILE_ROOT as it was before the test, so stopServer can restore the static for other
     * test classes.
     */
    private String root;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        folder = new File(Environment.getExternalStorageDirectory(), "GDM");
        folder.mkdirs();
        root = StorageUtils.FILE_ROOT;
        // FILE_ROOT is static, so it is replaced rather than passed in; whatever server the switch
        // starts then lists this test folder.
        StorageUtils.FILE_ROOT = folder.getAbsolutePath();
        // A static flag that outlives each test in the same JVM, so it is reset to false before
        // every test.
        Download_fragment.isTouched = false;
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void stopServer() {
        StorageUtils.FILE_ROOT = root;
        // The static is null when no test started a server, so the stop call is guarded.
        if (Download_fragment.server != null) {
            Download_fragment.server.stop();
        }
    }

    private SwitchCompat wifiSwitch() {
        TestHost.host(app);
        // TestHost.host(app) runs before the activity is built; the switch is then looked up by
        // its id in the started main activity.
        MainActivity_Residing_Menu activity = Robolectric.buildActivity(MainActivity_Residing_Menu.class).setup().get();
        return (SwitchCompat) activity.findViewById(R.id.compatSwitch);
    }

    private static void click(android.view.View view) {
        view.performClick();
        // performClick alone can leave posted work queued; idling the main looper lets dialogs,
        // notifications and switch changes happen before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File write(File file, int size) throws Exception {
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            // Each byte is (byte)(i * 13), so the content is not all zeros and a wrong offset
            // shows up; for example i = 20 gives 260, which wraps to 4.
            data[i] = (byte) (i * 13);
        }
        Files.write(file.toPath(), data);
        return file;
    }

    @Test
    public void switchOnWifiServesTheDownloadFolderUntilSwitchedOff() throws Exception {
        TestHost.onWifi(app);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File song = write(new File(folder, "morning tone.wav"), 3000);
        SwitchCompat wifi = wifiSwitch();

        click(wifi);
        Dialog qr = ShadowDialog.getLatestDialog();
        assertTrue(qr.isShowing());
        assertEquals("http://127.0.0.1:5555", ((TextView) qr.findViewById(R.id.qrcode_gen_ipaddress)).getText().toString());
        assertEquals("http://127.0.0.1:5555", TestHost.decodeQr((ImageView) qr.findViewById(R.id.qrcode_gen_code)));
        // The server's notification is posted under id 1; the same id is checked as null after
        // switching off.
        Notification shown = shadowOf(notifications).getNotification(1);
        assertEquals("Open in a browser: http://127.0.0.1:5555",
                shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        String listing = new String(get("http://127.0.0.1:5555/", null).body, StandardCharsets.UTF_8);
        // Pulls the href of the anchor whose text is the file name; the href is a path that is
        // appended to the host on the next line.
        Matcher link = Pattern.compile("href=\"([^\"]+)\">morning tone.wav<").matcher(listing);
        assertTrue(listing, link.find());
        assertArrayEquals(Files.readAllBytes(song.toPath()), get("http://127.0.0.1:5555" + link.group(1), null).body);

        // A second click on the same switch turns it off, which must close the QR dialog, cancel
        // the notification and free the port.
        click(wifi);
        assertFalse(wifi.isChecked());
        assertFalse(qr.isShowing());
        assertNull(shadowOf(notifications).getNotification(1));
        TestHost.assertRefused("http://127.0.0.1:5555/");
    }

    @Test
    public void switchWithoutWifiOrStoragePermissionTurnsBackOff() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SwitchCompat wifi = wifiSwitch();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Runs the same checks twice: once on the default network and once after the active
        // network is set to null, meaning no connection at all.
        for (boolean mobile : new boolean[] {true, false}) { // Robolectric's phone starts on mobile data
            if (!mobile) {
                shadowOf(cm).setActiveNetworkInfo(null);
            }
            click(wifi);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(app.getString(R.string.wifiok), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            // Dismissing the WiFi warning with its positive button must leave the switch
            // unchecked, with no notification and nothing listening.
            click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
            assertFalse(wifi.isChecked());
            assertNull(shadowOf(notifications).getNotification(1));
            TestHost.assertRefused("http://127.0.0.1:5555/");
        }

        TestHost.onWifi(app);
        // With WiFi present, only the missing storage permission can block the server, so the
        // dialog must be the one whose message starts with "Storage permission".
        revokeStorage();
        click(wifi);
        AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) settings.findViewById(android.R.id.message)).getText().toString().startsWith("Storage permission"));
        click(settings.getButton(DialogInterface.BUTTON_POSITIVE));
        // The positive button opens this app's details page in system settings, addressed by a
        // "package:" URI built from the package name.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next.getAction());
        assertEquals("package:" + app.getPackageName(), next.getDataString());
        assertFalse(wifi.isChecked());
        assertSame(settings, ShadowDialog.getLatestDialog()); // not asked again on the way off
        TestHost.assertRefused("http://127.0.0.1:5555/");
    }

    @Test
    public void switchOnWhenThePortIsTakenSaysSoAndTurnsBackOff() throws Exception {
        TestHost.onWifi(app);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SwitchCompat wifi = wifiSwitch();
        // Holding port 5555 for the whole try block makes the server fail to bind;
        // try-with-resources releases the port even if an assertion fails.
        try (ServerSocket taken = new ServerSocket(5555)) {
            click(wifi);
            assertFalse(wifi.isChecked());
            assertEquals(app.getString(R.string.Unexpectederroroccurred), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(notifications).getNotification(1));
            // A failed start shows only the error toast: no QR dialog, no notification, and the
            // switch unchecked.
            assertNull(ShadowDialog.getLatestDialog());
        }
    }

    @Test
    public void networkStatusNamesWifiMobileOrNone() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each row holds the network type, its state, the expected status text and the expected
        // isNetworkAvailable result; the null row stands for no active network.
        Object[][] cases = {
                {ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED, "WiFi enabled", true},
                {ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED, "Mobile data enabled", true},
                {ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED, "Not connected to Internet", false},
                {null, null, "Not connected to Internet", false},
        };
        for (Object[] c : cases) {
            // ShadowNetworkInfo.newInstance takes detailed state (null here), type, subtype 0,
            // available flag and state; the Integer in c[0] unboxes to the type.
            shadowOf(cm).setActiveNetworkInfo(c[0] == null ? null : ShadowNetworkInfo.newInstance(null,
                    (Integer) c[0], 0, true, (NetworkInfo.State) c[1]));
            // The callers compare the status with ==, so it must be the very literal.
            assertTrue(c[2] == NetworkUtils.getConnectivityStatusString(app));
            // Only a connected network counts as available, whether WiFi or mobile; a disconnected
            // WiFi network counts the same as none.
            assertEquals(c[3], NetworkUtils.isNetworkAvailable(app));
        }
    }

    @Test
    public void serverListsTheChosenFolderServesAbsolutePathsAndRanges() throws Exception {
        File chosen = new File(folder, "chosen folder");
        chosen.mkdirs();
        // The folder saved under preference file "foldername", key "fold", decides what the server
        // lists, so elsewhere.mp3 in the parent folder must not appear.
        app.getSharedPreferences("foldername", Context.MODE_PRIVATE).edit().putString("fold", chosen.getAbsolutePath()).commit();
        File song = write(new File(chosen, "river song.mp3"), 1000);
        write(new File(folder, "elsewhere.mp3"), 10);
        // Port 0 lets the operating system pick a free port, which getListeningPort reports, so
        // this test does not clash with port 5555.
        HttpServer server = new HttpServer(0);
        try {
            String base = "http://127.0.0.1:" + server.getListeningPort();
            String listing = new String(get(base + "/", null).body, StandardCharsets.UTF_8);
            // Listing links are the parent's absolute path with spaces written as %20, followed by
            // the encoded file name.
            assertTrue(listing, listing.contains("href=\"" + song.getParent().replace(" ", "%20") + "/river%20song.mp3\""));
            assertFalse(listing, listing.contains("elsewhere.mp3"));

            // Files are fetched by their absolute file-system path placed after the host, with
            // spaces encoded the same way as in the listing.
            String path = base + song.getAbsolutePath().replace(" ", "%20");
            byte[] all = Files.readAllBytes(song.toPath());
            Reply whole = get(path, null);
            assertEquals(200, whole.code);
            assertArrayEquals(all, whole.body);
            // The range 100-199 is inclusive, so 100 bytes come back with status 206 and "bytes
            // 100-199/1000"; copyOfRange's end of 200 is exclusive and matches.
            Reply part = get(path, "bytes=100-199");
            assertEquals(206, part.code);
            assertEquals("bytes 100-199/1000", part.range);
            assertArrayEquals(Arrays.copyOfRange(all, 100, 200), part.body);
            // A suffix range of -10 asks for the last 10 bytes, indexes 990 to 999 of the
            // 1000-byte file.
            assertArrayEquals(Arrays.copyOfRange(all, 990, 1000), get(path, "bytes=-10").body);
            // A start of 1000 equals the file length, so it points past the last byte and the
            // server answers 416.
            assertEquals(416, get(path, "bytes=1000-").code);
            assertEquals(404, get(base + new File(chosen, "missing.mp3").getAbsolutePath().replace(" ", "%20"), null).code);
            // A directory path in the URL gets 404 too; only the root path "/" returns a listing.
            assertEquals(404, get(base + chosen.getAbsolutePath().replace(" ", "%20"), null).code);
        } finally {
            // Stopped in finally so the port is freed even when an assertion above fails.
            server.stop();
        }
    }

    /**
     * Holds one response: the status code, the Content-Range header (null when the server sends
     * none) and the whole body.
     */
    private static final class Reply {
        int code;
        String range;
        byte[] body;
    }

    private static Reply get(String url, String range) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (range != null) {
            c.setRequestProperty("Range", range);
        }
        Reply reply = new Reply();
        // Reading the status first sends the request; for codes of 400 and up, HttpURLConnection's
        // getInputStream throws, so the error stream is read instead.
        reply.code = c.getResponseCode();
        reply.range = c.getHeaderField("Content-Range");
        try (InputStream in = reply.code < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // getErrorStream returns null when the error response has no body, which leaves an
            // empty byte array instead of a null body.
            if (in != null) {
                in.transferTo(out);
            }
            reply.body = out.toByteArray();
        }
        return reply;
    }

    /** Robolectric grants every permission the app's manifest asks for; the user took this one back. */
    private void revokeStorage() {
        // Denying the permission on the shadow application is the first of two steps.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String[] asked = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).requestedPermissions;
        // Also blanks the permission's entry in the package's requested list held by the shadow
        // package manager; indexOf returns -1 if the manifest never asked for it, and the store
        // then throws.
        asked[Arrays.asList(asked).indexOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)] = null;
        // Confirms that the package manager now reports the permission as denied, so the switch
        // sees it as revoked.
        assertEquals(PackageManager.PERMISSION_DENIED, app.getPackageManager()
                .checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, app.getPackageName()));
    }
}
