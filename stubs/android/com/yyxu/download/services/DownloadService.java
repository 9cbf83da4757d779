// A small working replacement for the download service that the action
// com.yyxu.download.services.IDownloadService names: it resumes the download that
// ResumeDialogActivity unpacked from a .gdm file.
package com.yyxu.download.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.telnolin.android.gdm.activities.ResumeDialogActivity;
import com.telnolin.android.gdm.utils.NetworkUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadService extends Service {

    private static final String TAG = "DownloadService";
    /** The "type" extra that asks for a resume of the "url" extra. */
    private static final int TYPE_RESUME = 6;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        if (intent == null || intent.getIntExtra("type", -1) != TYPE_RESUME
                || intent.getStringExtra("url") == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        final String url = intent.getStringExtra("url");
        // ResumeDialogActivity keeps the local name in the prefs "name" under the link's file name,
        // and wrote the data it had to <download folder>/<local name>.gdm.
        String key = NetworkUtils.getFileNameFromUrl(url);
        String name = getSharedPreferences("name", Context.MODE_PRIVATE).getString(key, key);
        String folder = ResumeDialogActivity.getPrefValue();
        final File partial = new File(folder + File.separator + name + ".gdm");
        final File target = new File(folder + File.separator + name);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!resume(url, partial, target)) {
                    Log.e(TAG, "could not resume " + url + " into " + partial);
                }
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    /**
     * Asks for the bytes from the partial file's length on, appends them (or rewrites the file when
     * the server sends it whole), then renames the file to its own name.
     */
    static boolean resume(String url, File partial, File target) {
        HttpURLConnection conn = null;
        try {
            long have = partial.length();
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestProperty("Range", "bytes=" + have + "-");
            int code = conn.getResponseCode();
            String contentRange = conn.getHeaderField("Content-Range");
            if (code == HttpURLConnection.HTTP_PARTIAL
                    && (contentRange == null || !contentRange.startsWith("bytes " + have + "-"))) {
                return false;
            }
            if (code == HttpURLConnection.HTTP_PARTIAL || code == HttpURLConnection.HTTP_OK) {
                InputStream in = conn.getInputStream();
                OutputStream out = new FileOutputStream(partial, code == HttpURLConnection.HTTP_PARTIAL);
                try {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) > 0) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    out.close();
                    in.close();
                }
            } else if (code != 416 || have == 0) {
                // 416 with data on hand means the partial file already holds the whole download.
                return false;
            }
            return partial.renameTo(target);
        } catch (IOException e) {
            Log.e(TAG, "resume failed", e);
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
