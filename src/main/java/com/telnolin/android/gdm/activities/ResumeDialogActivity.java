/*
 * Handles a ".gdm" file opened through an intent by asking whether to resume it. On confirmation
 * the file is split: its first 1001 bytes go to a temporary GDM.txt, whose first line with
 * trailing '*' removed is the download link, and the remaining bytes are copied to a new ".gdm"
 * file in the folder read by getPrefValue. The file name taken from the link is then mapped to the
 * restored local name in the "name" preferences, and a request with type 6 and the link goes to
 * the download service. Every path ends in finish().
 */
package com.telnolin.android.gdm.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.Toast;

import com.selnovia.download.R;
import com.telnolin.android.gdm.application.GDMApplication;
import com.telnolin.android.gdm.utils.NetworkUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class ResumeDialogActivity extends Activity {
    private static SharedPreferences.Editor EditPrefsss;
    public static String downloadFolder;
    String link, filepath;
    ByteArrayOutputStream streams;
    InputStream inStream;
    OutputStream outStream;
    public File httptextfile;
    OutputStream httpoutputstrem;
    public BufferedReader reader;
    public String line;
    public File directfile;
    public ConnectivityManager connectivityManager;
    public NetworkInfo info;
    public boolean isconnected;
    String reallink;
    SharedPreferences preferencesss;
    ClipBoardDownloadActivity boardDownloadActivity;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applied before any view exists; since no content view is set, only the dialog appears
        // over the caller.
        setTheme(android.R.style.Theme_Translucent_NoTitleBar);

        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        info = connectivityManager.getActiveNetworkInfo();
        // True when an active network is connected or connecting; false when there is no active
        // network.
        isconnected = info != null && info.isConnectedOrConnecting();
        // Read here so the dialog's click handler has the target folder ready.
        filepath = getPrefValue();
        Intent intent = getIntent();
        new_des(intent);
    }

    private void new_des(Intent intent) {
        final String name = intent.getData().getPath();
        // Compares the text after the last dot with "gdm", ignoring case; a path with no dot is
        // compared whole. Any other file closes the activity without showing a dialog.
        if (name.substring(name.lastIndexOf(".") + 1).equalsIgnoreCase("gdm")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ResumeDialogActivity.this);
            builder.setTitle(R.string.Action);
            builder.setMessage(R.string.Resumedownload);
            builder.setPositiveButton(R.string.clipbordbutenstart, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    File file = new File(name);
                    String nameee = name.substring(name.lastIndexOf("/") + 1);

                    // Removes every ".gdm" in any letter case, so "movie$mp4.gdm" becomes
                    // "movie$mp4".
                    String nameWithoutExt = nameee.replaceAll("(?i)\\.gdm", "");

                    if (nameWithoutExt.contains("$")) {
                        // Each '$' becomes '.', so "movie$mp4" gives "movie.mp4" and the output
                        // file is "movie.mp4.gdm" in the download folder. Names without '$' are
                        // rejected as corrupted.
                        String replaysname = nameWithoutExt.replace("$", ".");
                        File bfile = new File(filepath + File.separator + replaysname + ".gdm");

                        File httFile = new File(filepath + File.separator + "GDM.txt");
                        // Creates only the last folder level so the output streams below can open
                        // their files; an existing folder is left as it is.
                        new File(filepath).mkdir();
                        try {
                            inStream = new FileInputStream(file);
                            outStream = new FileOutputStream(bfile);
                            httpoutputstrem = new FileOutputStream(httFile);

                        } catch (FileNotFoundException e1) {
                            // If any of the three files cannot be opened, the user sees an error
                            // and the activity closes before any data is copied.
                            e1.printStackTrace();
                            Toast.makeText(ResumeDialogActivity.this,
                                    R.string.Unexpectederroroccurred, Toast.LENGTH_SHORT)
                                    .show();
                            finish();
                            return;
                        }

                        ByteArrayOutputStream streams = new ByteArrayOutputStream();

                        reader = new BufferedReader(new InputStreamReader(inStream));
                        try {
                            byte[] buffer = new byte[1024];
                            // Reads the first chunk of at most 1024 bytes. Only this chunk is
                            // split between header and body; the loop further down copies
                            // everything after it unchanged to the body.
                            int len = inStream.read(buffer);

                            streams.write(buffer, 0, len);

                            byte[] byteLength = streams.toByteArray();

                            // The first 1001 bytes hold the link header, the rest is file data
                            for (int x = 0; x < byteLength.length; x++) {
                                if (x < 1001) {
                                    httpoutputstrem.write(byteLength[x]);

                                }
                                // Indexes 0 to 1000 go to the header and 1001 onward to the body,
                                // so a full 1024-byte chunk gives 1001 header bytes and 23 body
                                // bytes.
                                if (x > 1000) {
                                    outStream.write(byteLength[x]);
                                }
                            }
                            while ((len = inStream.read(buffer)) > 0) {
                                outStream.write(buffer, 0, len);
                            }

                            // All three streams are closed here so the header file is complete
                            // before it is reopened for reading.
                            inStream.close();
                            outStream.close();
                            httpoutputstrem.close();

                            inStream = new FileInputStream(httFile);
                            reader = new BufferedReader(new InputStreamReader(inStream));
                            // Only the first line of the header is used as the link.
                            line = reader.readLine();
                            // Strip the '*' padding from the end of the link
                            while (line.charAt(line.length() - 1) == '*') {
                                line = line.substring(0, line.length() - 1);
                            }
                            System.out.println(line);
                            inStream.close();

                            // The header file is temporary and is deleted once the link has been
                            // read.
                            httFile.delete();

                            // get the file name from the link and store the local name under it
                            String castfrm_filename = "";
                            castfrm_filename = NetworkUtils.getFileNameFromUrl(line);

                            // The key is the file name taken from the link and the value is the
                            // restored local name, e.g. "movie.mp4"; commit writes synchronously
                            // before the service starts.
                            preferencesss = getSharedPreferences("name", Context.MODE_PRIVATE);
                            EditPrefsss = preferencesss.edit();
                            EditPrefsss.putString(castfrm_filename, replaysname);
                            EditPrefsss.commit();

                            try {
                                Intent intent = new Intent("com.yyxu.download.services.IDownloadService");
                                // Restricting the intent to this app's package makes the action
                                // resolve only within this app; the extras carry request type 6
                                // and the link.
                                intent.setPackage(getPackageName());
                                intent.putExtra("type", 6);
                                intent.putExtra("url", line);
                                startService(intent);
                                Toast.makeText(getApplicationContext(), "Downloading....",
                                        Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                Toast.makeText(ResumeDialogActivity.this,
                                        R.string.Unexpectederroroccurred, Toast.LENGTH_SHORT)
                                        .show();
                                e.printStackTrace();
                            }
                            // Closes the activity whether or not the service start succeeded,
                            // since the catch above only shows a message.
                            finish();

                        } catch (Exception e) {
                            // Any exception while copying, reading the link or saving the
                            // preference shows the error message and closes the activity.
                            e.printStackTrace();
                            Toast.makeText(ResumeDialogActivity.this,
                                    R.string.Unexpectederroroccurred, Toast.LENGTH_SHORT)
                                    .show();
                            finish();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "This file name corrupted",
                                Toast.LENGTH_SHORT).show();
                        finish();
                    }

                }
            });
            builder.setNegativeButton(R.string.clipbordbutenCancel, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    // Cancel simply closes the activity and leaves the ".gdm" file untouched.
                    finish();
                }
            });
            builder.show();
        } else {
            finish();
        }
    }


    /**
     * Static and based on the application context, so it can be called without an activity. It
     * also refreshes the static downloadFolder, and it falls back to StorageUtils.FILE_ROOT when
     * "fold" was never saved.
     */
    public static String getPrefValue() {

        SharedPreferences preferencesreq;
        preferencesreq = GDMApplication._appContext.getSharedPreferences("foldername",
                Context.MODE_PRIVATE);
        downloadFolder = preferencesreq.getString("fold", com.telnolin.android.gdm.utils.StorageUtils.FILE_ROOT);
        return downloadFolder;
    }
}
