package com.selnovia.download;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.URL;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.BackendServer;

/** Plays the phone's part for tests and the start run: the backend, FileDownloader's service, free space, time. */
public final class TestHost {
    private static BackendServer backend;
    private static IBinder downloaderBinder;

    private TestHost() {
    }

    /** The backend stand-in on 127.0.0.1:443, which the hosts file gives the app's host names. */
    public static synchronized BackendServer backend() throws IOException {
        if (backend == null) {
            backend = BackendServer.start(443, Paths.get("target/test-server.p12"), "changeit".toCharArray());
        }
        return backend;
    }

    /** Binds FileDownloader's service as Android would and reports free space on the app's disks. */
    public static void host(Application app) {
        long blocks = 1L << 20;
        ShadowStatFs.registerStats(app.getCacheDir(), (int) blocks, (int) blocks, (int) blocks);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), (int) blocks, (int) blocks, (int) blocks);
        Intent intent = new Intent(app, FileDownloadService.SeparateProcessService.class);
        if (downloaderBinder == null) {
            downloaderBinder = Robolectric.buildService(FileDownloadService.SeparateProcessService.class, intent)
                    .create().get().onBind(intent);
        }
        // The service, made once per JVM, marks only the first app's files dir; a finished task's
        // status (completed) is read through this mark in each new app.
        FileDownloadUtils.markConverted(app);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, FileDownloadService.SeparateProcessService.class), downloaderBinder);
    }

    /** Puts the phone on WiFi with the address 127.0.0.1, where the app's servers are reachable. */
    public static void onWifi(Application app) throws IOException {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /** Runs the main looper until the condition holds, as the phone's time passes. */
    public static void waitFor(Callable<Boolean> condition, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
    }

    /** Reads the QR code an ImageView shows. */
    public static String decodeQr(ImageView view) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(width, height, pixels)))).getText();
    }

    /** Fails when a server answers at the URL. */
    public static void assertRefused(String url) throws Exception {
        try {
            new URL(url).openStream().close();
            fail("a server answers at " + url);
        } catch (ConnectException expected) {
            // nothing listens there
        }
    }
}
