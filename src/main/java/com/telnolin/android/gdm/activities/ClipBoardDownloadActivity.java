/*
 * Drives a screen where a link, taken from the clipboard, from the static name field or typed by
 * the user, is looked up and then downloaded now or scheduled for later. On open, check_url_ or
 * the add button fills the link and name fields and starts Loaddownload_task. That task requests
 * the link in the background to learn its final URL, file name and size, then shows either the
 * download controls or an error layout with Retry. Start hands the link to TasksManager and
 * FileDownloader after space and permission checks. Schedule chains a date picker and a time
 * picker, saves a row through Database and sets an AlarmManager broadcast to AlarmReciever;
 * several fields are static, so values such as downloadLink and name outlive one instance.
 */
package com.telnolin.android.gdm.activities;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.selnovia.download.R;
import com.telnolin.android.gdm.adapters.TaskItemAdapter;
import com.telnolin.android.gdm.application.GDMApplication;
import com.telnolin.android.gdm.database.Database;
import com.telnolin.android.gdm.database.TasksManager;
import com.telnolin.android.gdm.domain.TasksManagerModel;
import com.telnolin.android.gdm.fragment.DownloadingScheduled;
import com.telnolin.android.gdm.holders.TaskItemViewHolder;
import com.telnolin.android.gdm.reciever.AlarmReciever;
import com.telnolin.android.gdm.residingmenu.BaseActivity;
import com.telnolin.android.gdm.utils.ConfigUtils;
import com.telnolin.android.gdm.widgets.ProgressWheel;
import com.telnolin.android.gdm.utils.StorageUtils;
import com.telnolin.android.gdm.widgets.ButtonFlat;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader1.demo.TasksManagerDemoActivity;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;

/**
 * Acts as its own click listener for the start, schedule, cancel and stream controls and as the
 * text watcher of the link field; the plus-mode buttons, the retry button and the error cancel
 * button get anonymous listeners in onCreate instead.
 */
public class ClipBoardDownloadActivity extends Activity implements View.OnClickListener,TextWatcher
{
    private static SharedPreferences.Editor EditPrefsss;
    /**
     * Request code used when goToSettings opens this app's details page in system settings.
     */
    private static final int REQUEST_APP_SETTINGS = 168;
    /**
     * Holds the application context rather than the activity, assigned in init_views_; being
     * static, it keeps the last value after this screen finishes.
     */
    public static Context context;
    TextView clipboard_dialog_filesize_lbl;
    /**
     * Name field contents captured on Start (trimmed) and on Schedule (as typed); scheduleAlarm
     * puts it in the alarm intent under Database.NAME.
     */
    public static String download_file_name;
    static String availabile;
    /**
     * Built the first time Schedule is tapped and reused afterwards, so the one PickDate listener
     * it holds, with its saveflag counter, lasts through repeated date picks on this screen.
     */
    private DatePickerDialog date_dialog;
    private String initialDate, initialMonth, initialYear;
    int downloadId1;
    DownloadingScheduled downloadScheduled;
    ImageView clipboarddialog_stream;
    /**
     * Final URL of the last successful lookup, read from the connection after the response;
     * onPostExecute writes it back into the link field, and doInBackground returns it.
     */
    String reallink;
    public Time time;
    /**
     * month is the picked month plus one (1-based), as written into the saved schedule date;
     * rowCount is the ID given to the newly saved schedule row.
     */
    public int month, rowCount;
    /**
     * Set by the background lookup on any failure, then read and cleared by onPostExecute, which
     * uses it to choose between the error layout and the filled-in result.
     */
    public boolean error_checker=false;
    public int downloadId = 0;
    TaskItemAdapter adapter = null;
    public ButtonFlat schedule, startdownload, cancel , clip_add_plus ,clip_cancel_plus,clip_retry_error,clip_dl_cancel_error;
    File files;
    ProgressWheel progressBar;
    long total;
    public EditText downlink;
    /**
     * Clipboard text read by check_url_; onPreExecute consults it only when name is null.
     */
    public static String clipboardText;
    /**
     * Content-Length of the last lookup in bytes: 0 before any lookup and -1 when the server sends
     * none, so both pass the free-space check in onClick.
     */
    int file_size;
    public EditText fileNameET;
    /**
     * Link captured from the link field on each button tap; static, so the value remains after the
     * activity finishes, and scheduleAlarm sends it with the alarm.
     */
    public static String downloadLink;
    /**
     * When non-null, check_url_ takes the link from here instead of the clipboard, and
     * onPreExecute checks it before the other two link sources.
     */
    public static String name;
    SharedPreferences preferences;
    SharedPreferences preferencesss;
    LinearLayout parent_buttons,error_layout;
    RelativeLayout parent_canceladd;
    SharedPreferences preferencess;
    TextView getfileSize;
    /**
     * Set to true when Start is tapped; nothing here sets it back to false.
     */
    public static boolean  from_clipboard=false;
    long fileKB;
    String ext = null;
    URL url = null;
    ConfigUtils configUtils;
    TextView text_name;
    public String link;
    public String fileName;
    String ext1;
    String clipboervalue;
    /**
     * Whole kilobytes of the last Content-Length, split by doInBackground into fileMB (file /
     * 1024) and fileKB (file % 1024) for the size label.
     */
    long file;
    long fileMB;
    String s;
    static String URLfromedittext;
    public ConnectivityManager connectivityManager;
    public NetworkInfo info;
    /**
     * Result of the last is_connected_tonet call; the background lookup reads this snapshot
     * instead of querying the network itself.
     */
    public boolean isconnected;
    PackageManager pm;

    public TaskItemViewHolder tsk;
    /**
     * Set when the clipboard link carries the _gdm_video suffix; nothing here clears it.
     */
    public static boolean flagetodownload=false;

    /**
     * Two modes. When Download_fragment.url_paste_frm_plus is set (it is reset here, so it applies
     * to one opening), the user types or pastes a link and presses add to start the lookup.
     * Otherwise check_url_ fills the fields itself and starts the lookup at once. The retry and
     * error cancel buttons are wired in both modes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clipboard_dialog);
        init_views_();

        if (Download_fragment.url_paste_frm_plus == true) {

            Download_fragment.url_paste_frm_plus = false;

            try {

                // A NullPointerException from the shared clipboard or its text is caught below,
                // which leaves the add/cancel row as the layout set it.
                String v = BaseActivity.clipboard.getText().toString();

                if (v != null && v != "") {

                    parent_canceladd.setVisibility(View.GONE);
                }
            } catch (NullPointerException ex) {

            }

            // An empty link field shows the add/cancel row again, overriding the hiding above.
            if(downlink.getText().toString().equalsIgnoreCase("")){

                parent_canceladd.setVisibility(View.VISIBLE);
            }

            clip_add_plus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                        downloadLink = downlink.getText().toString();

                    // isconnected is sampled again on each tap, so a network that comes up after
                    // the dialog opens lets the lookup run.
                    is_connected_tonet();
                    // An empty field or no network shakes the link field instead of starting a
                    // lookup; otherwise the row is hidden and the lookup runs on the typed link.
                    if (downlink.getText().toString().equalsIgnoreCase("") || isconnected == false) {

                        Animation shake = AnimationUtils.loadAnimation(ClipBoardDownloadActivity.this, R.anim.animation_shake);
                        findViewById(R.id.clip_downlinket).startAnimation(shake);

                    } else {

                        parent_canceladd.setVisibility(View.GONE);
                        new Loaddownload_task().execute(downloadLink);
                    }
                }
            });

            clip_cancel_plus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    finish();
                }
            });

        }
        else {

            // check_url_ fills the link and name fields and starts the lookup itself, so the
            // add/cancel row is not needed in this mode.
            check_url_();

            parent_canceladd.setVisibility(View.GONE);
        }



        clip_retry_error.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The error layout is hidden first; a failed new lookup shows it again from
                // onPostExecute.
                error_layout.setVisibility(View.GONE);

                downloadLink=downlink.getText().toString();

                // The network may have come up since the dialog opened.
                is_connected_tonet();
                if(downlink.getText().toString().equalsIgnoreCase("")||(isconnected==false)){

                    // Being offline is reported with a toast; an empty field gets the shake.
                    if(isconnected==false){

                        Toast.makeText(ClipBoardDownloadActivity.this,"Network error",Toast.LENGTH_LONG).show();
                    }
                    else {

                        Animation shake = AnimationUtils.loadAnimation(ClipBoardDownloadActivity.this, R.anim.animation_shake);
                        findViewById(R.id.linear_layout).startAnimation(shake);


                    }
                }else {

                    new Loaddownload_task().execute(downloadLink);

                }

            }
        });

        clip_dl_cancel_error.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });




    }
    
    
    /**
     * Binds every view used later and hides the size label and value until a lookup succeeds; it
     * must run before check_url_ or any listener, since all of them use these fields. It also
     * samples the network once, so the first lookup started by check_url_ has a value for
     * isconnected.
     */
    public void init_views_() {
        context = getApplicationContext();

        clip_retry_error = (ButtonFlat)findViewById(R.id.clip_retry_error);
        clip_dl_cancel_error = (ButtonFlat)findViewById(R.id.clip_dl_cancel_error);

        parent_canceladd = (RelativeLayout)findViewById(R.id.parent_canceladd);

        text_name = (TextView)findViewById(R.id.textView2);
        parent_buttons = (LinearLayout)findViewById(R.id.parent_buttons);

        clipboarddialog_stream = (ImageView)findViewById(R.id.clipboarddialog_stream);
        progressBar = (ProgressWheel) findViewById(R.id.clipboard_dialog_pgbrdownload);

        startdownload = (ButtonFlat)findViewById(R.id.clip_dl_start);
        cancel = (ButtonFlat)findViewById(R.id.clip_dialog_download_cancel);
        schedule = (ButtonFlat)findViewById(R.id.clip_Shedule);

        downlink = (EditText)findViewById(R.id.clip_downlinket);
        error_layout = (LinearLayout)findViewById(R.id.error_layout);

        getfileSize = (TextView) findViewById(R.id.clipboard_dialog_filesize);
        fileNameET = (EditText) findViewById(R.id.clip_downloadfilename);
        clipboard_dialog_filesize_lbl = (TextView)findViewById(R.id.clipboard_dialog_filesize_lbl);
        clipboard_dialog_filesize_lbl.setVisibility(View.GONE);


        getfileSize.setVisibility(View.GONE);
        clip_add_plus = (ButtonFlat)findViewById(R.id.clip_add_plus);
        clip_cancel_plus = (ButtonFlat)findViewById(R.id.clip_cancel_plus);

        is_connected_tonet();

        schedule.setOnClickListener(this);
        startdownload.setOnClickListener(this);
        cancel.setOnClickListener(this);
        clipboarddialog_stream.setOnClickListener(this);
        // Registered last, so text set later by check_url_ and onPostExecute goes through
        // afterTextChanged.
        downlink.addTextChangedListener(this);


    }

    /**
     * Stores the connectivity snapshot in isconnected: true when an active network exists and is
     * connected or connecting, false when there is no active network.
     */
    public void is_connected_tonet(){

        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        info = connectivityManager.getActiveNetworkInfo();
        isconnected = (info != null && info.isConnectedOrConnecting());

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        finish();

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        getWindow().setLayout((6 * width / 6), ViewGroup.LayoutParams.WRAP_CONTENT);

        onCreate(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        getWindow().setLayout((6 * width / 6), ViewGroup.LayoutParams.WRAP_CONTENT);

        finish();
    }

    /**
     * Dispatches on the tapped view's ID: stream opens the link in another app, start downloads at
     * once after checks, schedule opens the date picker, and cancel closes the screen.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.clipboarddialog_stream) {

            try {

                downloadLink = downlink.getText().toString();

                if (!downloadLink.equalsIgnoreCase(""))
                {

                    // The link is handed to whichever app accepts an ACTION_VIEW with any MIME
                    // type; when none does, the exception from startActivity is caught and
                    // ignored.
                    Uri myUri = Uri.parse(downloadLink);
                    Intent ado = new Intent(Intent.ACTION_VIEW);
                    ado.setDataAndType(myUri, "*/*");
                    startActivity(ado);

                }
                else {

                    Animation shake = AnimationUtils.loadAnimation(ClipBoardDownloadActivity.this, R.anim.animation_shake);
                    findViewById(R.id.linear_layout).startAnimation(shake);
                }


            } catch (Exception ex) {

                ex.getStackTrace();
            }


        } else if (v.getId() == R.id.clip_dl_start) {

            from_clipboard = true;

            pm = getPackageManager();

            downloadLink = downlink.getText().toString();
            download_file_name = fileNameET.getText().toString().trim();

            // Free space on external storage in kilobytes is the available block count times the
            // block size divided by 1024, e.g. 1,000,000 blocks of 4096 bytes give 4,000,000 KB.
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            total = stat.getBlockCount() * (stat.getBlockSize() / 1024);
            long aval = stat.getAvailableBlocks() * (stat.getBlockSize() / 1024);

            Double installed_available_size = (double) aval / 1048576; // aval is in KB so convert into GB
            // With the 4,000,000 KB example, 4,000,000 / 1,048,576 formats as 3.81 GB.
            availabile = String.format("%.2f GB", installed_available_size);

            // Free space goes back to bytes so it can be compared with file_size from the lookup;
            // an unknown (-1) or not yet fetched (0) size always passes.
            long aval_in_bytes = aval * 1024;

            System.out.println(file_size);
            System.out.println(aval_in_bytes);

            if (file_size <= aval_in_bytes) {

                if (!downloadLink.equalsIgnoreCase("")) {

                    // Permission state is read from PackageManager; when it is denied, getAlert
                    // offers to open the app's settings instead of downloading.
                    if (pm.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", getPackageName()) == PackageManager.PERMISSION_GRANTED) {

                        // Text rejected by URLUtil.isValidUrl gets an Invalid url toast and the
                        // screen stays open.
                        if(URLValidation(downloadLink)==true){

                            System.out.println("valid url");
                            try {
                                try
                                {

                                    // The FileDownloader service is bound and TasksManager records
                                    // the link. Then a task is created and started for each model
                                    // in TasksManager.modelList, each saving to the model's path
                                    // with 100 progress callbacks and one automatic retry.
                                    FileDownloader.getImpl().bindService();
                                    TasksManager.getImpl().initDemo(downloadLink);

                                    for (TasksManagerModel model : TasksManager.modelList) {
                                        final BaseDownloadTask task = FileDownloader.getImpl().create(model.getUrl())
                                                .setPath(model.getPath())
                                                .setCallbackProgressTimes(100)
                                                .setAutoRetryTimes(1);
                                        task.start();
                                    }

                                }catch (IndexOutOfBoundsException i){

                                    i.getMessage();
                                }


                                // Shows Custom_search.download_button only while the downloads
                                // adapter has items; when either static is not set, the exception
                                // is caught and the button is left as it was.
                                try  {
                                    if (TasksManagerDemoActivity.adapter.getItemCount() > 0) {
                                        Custom_search.download_button.setVisibility(View.VISIBLE);
                                    } else {
                                        Custom_search.download_button.setVisibility(View.GONE);
                                    }

                                }catch(Exception e){

                                    e.getMessage();

                                }

                            }catch (NullPointerException ex){

                                ex.getMessage();
                            }

                            // The screen closes first, then the primary clip is replaced with an
                            // empty text clip, so the clipboard no longer holds this link.
                            finish();
                            // clear the clipboard
                            ClipboardManager clipBoard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData data = ClipData.newPlainText("", "");
                            clipBoard.setPrimaryClip(data);

                        }
                        else {

                            Toast.makeText(this,"Invalid url",Toast.LENGTH_LONG).show();
                        }


                    } else {

                        getAlert();


                    }
                } else {

                    Animation shake = AnimationUtils.loadAnimation(ClipBoardDownloadActivity.this, R.anim.animation_shake);
                    findViewById(R.id.linear_layout).startAnimation(shake);

                }


            } else {

                Toast.makeText(GDMApplication._appContext, R.string.Insufficientspacetodownload_, Toast.LENGTH_SHORT).show();
            }

        } else if (v.getId() == R.id.clip_Shedule) {

            // Schedule needs a non-empty link and the storage permission; then the name is
            // captured and the date picker opens.
            pm = getPackageManager();
            downloadLink = downlink.getText().toString();

            if (!downloadLink.equalsIgnoreCase("")) {

                if (pm.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", getPackageName()) == PackageManager.PERMISSION_GRANTED) {

                    try
                    {
                        String names = fileNameET.getText().toString();
                        download_file_name = names;
                        String preExistingDate = "";

                        if (preExistingDate != null && !preExistingDate.equals("")) {
                            StringTokenizer st = new StringTokenizer(preExistingDate, "/");

                            initialMonth = st.nextToken();
                            initialDate = st.nextToken();
                            initialYear = st.nextToken();

                            date_dialog.setCanceledOnTouchOutside(true);

                            if (date_dialog == null)
                                date_dialog = new DatePickerDialog(ClipBoardDownloadActivity.this, new PickDate(), Integer.parseInt(initialYear), (Integer.parseInt(initialMonth) - 1), Integer.parseInt(initialDate));

                            date_dialog.updateDate(Integer.parseInt(initialYear), (Integer.parseInt(initialMonth) - 1), Integer.parseInt(initialDate));
                            downloadScheduled.aa.notifyDataSetChanged();

                        } else {
                            // The date picker opens on today's date: it is built once with that
                            // date and reset to it by updateDate on every later tap.
                            Time time = new Time();
                            time.setToNow();

                            if (date_dialog == null)
                                date_dialog = new DatePickerDialog(ClipBoardDownloadActivity.this, new PickDate(), time.year, time.month, time.monthDay);

                            date_dialog.updateDate(time.year, time.month, time.monthDay);
                        }

                        date_dialog.show();
                    }
                    catch(Exception e)
                    {
                        System.out.println(e.getMessage());
                    }

                } else {

                    getAlert();
                }

            } else {

                Animation shake = AnimationUtils.loadAnimation(ClipBoardDownloadActivity.this, R.anim.animation_shake);
                findViewById(R.id.linear_layout).startAnimation(shake);
            }


        }else if (v.getId() == R.id.clip_dialog_download_cancel) {

        finish();
        }

    } // onClick Ended.

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

        if(s.toString().startsWith("http://") || s.toString().startsWith("https://")){ // This condition cannot check the valid url entered

            URLfromedittext = s.toString();
            fileNameET.setText("GDM");
            startdownload.setEnabled(true);
        }
    }

    /**
     * Looks up a link off the main thread: onPreExecute enables the buttons and shows the progress
     * wheel, doInBackground issues the request and fills the activity's name and size fields, and
     * onPostExecute shows either the result or the error layout. Because those results are
     * activity fields rather than the return value, each new lookup overwrites the previous one's.
     */
    private class Loaddownload_task extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

            startdownload.setEnabled(true);
            schedule.setEnabled(true);
            super.onPreExecute();

            if (name != null) {
                if (name.startsWith("http://") || name.startsWith("https://")) {
                    progressBar.setVisibility(View.VISIBLE);
                }

            } else if (clipboardText != null) {

                if (clipboardText.startsWith("http://") || clipboardText.startsWith("https://")) {
                    progressBar.setVisibility(View.VISIBLE);
                }

            } else if (downloadLink != null) {

                if (downloadLink.startsWith("http://") || downloadLink.startsWith("https://")) {
                    progressBar.setVisibility(View.VISIBLE);
                }

            }


        }

        /**
         * Requests strings[0] and, on HTTP 200, takes the final URL, size and a file name from the
         * response. Every failure path ends with error_checker set: a malformed link leaves url
         * null, so openConnection throws and httpConn stays null, and then getResponseCode throws
         * too.
         */
        @Override
        protected String doInBackground(String... strings) {

            // isconnected is the value last sampled (init_views_ or a tap). When it is false
            // nothing is fetched and error_checker is set, so onPostExecute shows the error layout
            // with Retry.
            if (isconnected) {

                URL url = null;

                try {
                    url = new URL(strings[0]);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }

                HttpURLConnection httpConn = null;
                try {
                    httpConn = (HttpURLConnection) url.openConnection();
                    HttpURLConnection.setFollowRedirects(true);
                    System.out.println(file);

                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                int responseCode = 0;
                if (responseCode != -1) {
                    try {
                        // getResponseCode sends the request and waits for the status line; a
                        // failure here, including a null connection, marks the lookup as failed.
                        responseCode = httpConn.getResponseCode();
                    }
                    catch (Exception e){
                        error_checker=true;
                        System.out.println("Error"+e.getMessage());
                    }
                }
                try {
                    // Only 200 counts as success, and any other status such as 404 sets
                    // error_checker. reallink is read after the response, so it is the URL the
                    // request ended at.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        URL finalUrl = httpConn.getURL();
                        reallink = finalUrl.toString();

                        if (!strings[0].equalsIgnoreCase(s)) {

                            String disposition = httpConn.getHeaderField("Content-Disposition");


                            String contentType = httpConn.getContentType();
                            int contentLength = httpConn.getContentLength();
                            file_size = contentLength;
                            // get kb's

                            file = contentLength / 1024;
                            // E.g. a Content-Length of 5,767,168 gives file 5632 KB, fileMB 5 and
                            // fileKB 512; an absent length (-1) gives 0 for all three by integer
                            // division.
                            fileMB = file / 1024;
                            fileKB = file % 1024;


                            // With a Content-Disposition header, the name is the text after
                            // filename=: attachment; filename="docs/report.pdf" yields report.pdf
                            // once the quotes are dropped and lastPathSegment keeps the last
                            // segment. A header without filename= makes the split return one
                            // element, so contentSplit[1] throws and the catch below marks the
                            // lookup failed.
                            if (disposition != null) {
                                String[] contentSplit = disposition.split("filename=");
                                fileName = lastPathSegment(contentSplit[1].replace("filename=", "").replace("\"", "").trim());


                            } else {

                                // Without the header, the name comes from the final URL's last
                                // path segment. With a query it is cut at '?' and stripped of %,
                                // _, parentheses and hyphens, e.g. my_file-1.zip?x=1 becomes
                                // myfile1.zip; without a query the strip also drops spaces and the
                                // digits 0, 1, 2 and 5 to 9, e.g. song_01.mp3 becomes song.mp3.
                                String string = reallink.substring(reallink.lastIndexOf("/") + 1, reallink.length());

                                if (string.contains("?")) {
                                    String newstr = string.substring(string.indexOf(""), string.indexOf('?'));
                                    String namez = newstr.replaceAll("[%_(-)-]", "");
                                    fileName = namez;

                                } else {
                                    String name_string = string.replaceAll("[%_0 1 2 5 6 7 8 9(-)-]", "");
                                    fileName = name_string;

                                }

                            }


                            System.out.println("Content-Type = " + contentType);
                            System.out.println("Content-Disposition = " + disposition);
                            System.out.println("Content-Length = " + contentLength);


                            System.out.println("fileName = " + fileName);

                        }


                    } else {
                        error_checker = true;

                    }
                }
                catch (Exception e){
                    // Any exception while reading the result, such as the header split above, also
                    // ends as an error in onPostExecute.
                    error_checker=true;
                }
                finally {
                    // Also after a header that fails to parse, so the connection is released.
                    if (httpConn != null)
                        httpConn.disconnect();
                }


            } else {
                error_checker = true;
            }

            // This returns the reallink field, which keeps an earlier lookup's URL when this one
            // fails; onPostExecute reads the fields, not this value.
            return reallink;
        }

        @Override
        protected void onPostExecute(String view) {
            super.onPostExecute(view);

            if (error_checker){

                error_checker=false;
                fileNameET.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                parent_canceladd.setVisibility(View.GONE);
                error_layout.setVisibility(View.VISIBLE);

            }
            else {
                try {
                    if (reallink.equalsIgnoreCase("")) {

                    } else {

                        // The link field is set before the name field because setting a link fires
                        // afterTextChanged, which writes GDM into the name field; the fetched name
                        // then replaces it.
                        downlink.setText(reallink);
                        fileNameET.setText(fileName);
                    }

                    // To display the file size.
                    getfileSize.setText(String.valueOf(fileMB) + "." + String.valueOf(fileKB) + "M");

                    clipboard_dialog_filesize_lbl.setVisibility(View.VISIBLE);
                    getfileSize.setVisibility(View.VISIBLE);
                    text_name.setVisibility(View.VISIBLE);
                    fileNameET.setVisibility(View.VISIBLE);
                    parent_buttons.setVisibility(View.VISIBLE);
                    parent_canceladd.setVisibility(View.GONE);
                    System.out.println(reallink);

                    startdownload.setEnabled(true);
                    schedule.setEnabled(true);
                    error_layout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);

                } catch (Exception e) {


                }
            }


        }
    }


    /**
     * Accepts whatever URLUtil.isValidUrl accepts; Start refuses to download anything else.
     */
    public boolean URLValidation(String string){

        return URLUtil.isValidUrl(string);
    }

    /**
     * Keeps the trimmed text after the last / or \, so a header name keeps no directory part:
     * ../../x.apk becomes x.apk. With neither separator, cut is -1 and the whole name is kept; a
     * result of . or .. becomes the empty string.
     */
    private static String lastPathSegment(String name) {
        int cut = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        String base = name.substring(cut + 1).trim();
        if (base.equals(".") || base.equals("..")) {
            return "";
        }
        return base;
    }

    /**
     * Fills the link and name fields from the incoming link, taken from the clipboard when name is
     * null and from name otherwise. Links that look like web pages (.asp, .aspx and the other
     * listed suffixes) close the screen. The clipboard path also starts the lookup and shows a
     * toast when a file with the derived name already exists under StorageUtils.FILE_ROOT; the
     * name path starts no lookup.
     */
    public void check_url_() {

        if (name == null) {

            try {

                clipboardText = BaseActivity.clipboard.getText().toString();
                link = clipboardText;

                // The lookup starts before any check below, so it runs even for links that then
                // close the screen or fail to parse.
                new Loaddownload_task().execute(clipboardText);
                if (link.contains(".aspx") || link.contains(".asp") || link.contains(".HTML") || link.contains(".PHP") || link.contains(".ASPX") || link.contains(".ASP")) {

                    finish();
                } else {

                    // The existence check strips the last path segment harder than the name field
                    // does, also removing ?, <, > and &: clip_01.mp4?dl becomes clip.mp4dl, which
                    // is then looked for under StorageUtils.FILE_ROOT.
                    String yy = link.substring(link.lastIndexOf('/') + 1);
                    String filee = yy.replaceAll("[?<>&%_0 1 2 5 6 7 8 9(-)-=]", "");
                    files = new File(StorageUtils.FILE_ROOT, filee);

                    if (files.exists() == false) { // FILE DOES NOT EXISTS

                        // A link ending in _gdm_video keeps the suffix in the link field and sets
                        // flagetodownload. The name is the segment before '?' once the suffix is
                        // removed; with no '?', the name field is left unchanged.
                        if (link.endsWith("_gdm_video")) {

                            flagetodownload = true;
                            if (link.startsWith("http://") || link.startsWith("https://")) {
                                downlink.setText(link);
                            }

                            String url_video = clipboardText.replace("_gdm_video", "");
                            String judgement_video = url_video.substring(url_video.lastIndexOf('/') + 1);
                            if (judgement_video.contains("?")) {
                                String realname = judgement_video.substring(judgement_video.indexOf(""), judgement_video.indexOf('?'));
                                fileNameET.setText( realname);
                            }
                        } else {
                            if (link.startsWith("http://") || link.startsWith("https://")) {
                                downlink.setText(link);
                            }

                            // The name is the stripped last segment up to its first dot and ext1
                            // the text after its last dot, so clip_02.tar.gz gives clip and gz.
                            // With a query, the part before '?' is used instead, with only %, _,
                            // parentheses and hyphens removed. A segment without a dot throws at
                            // the substring, and the outer catch ends the parsing before the name
                            // field is set here.
                            clipboervalue = downlink.getText().toString();
                            String string_ = clipboervalue.substring(clipboervalue.lastIndexOf('/') + 1);
                            String judgement = string_.replaceAll("[%_0 1 2 5 6 7 8 9(-)-]", "");
                            ext1 = judgement.substring(judgement.lastIndexOf('.') + 1);
                            String result = judgement.substring(judgement.indexOf(""), judgement.indexOf('.'));
                            if (string_.contains("?")) {
                                String g = string_.substring(string_.indexOf(""), string_.indexOf('?'));

                                String md = g.replaceAll("[%_(-)-]", "");
                                ext1 = md.substring(md.lastIndexOf('.') + 1);
                                String fgs = md.substring(md.indexOf(""), md.indexOf('.'));
                                fileNameET.setText(  fgs);

                            } else {
                                fileNameET.setText( result);
                            }

                        }

                    } else {

                        if (link.endsWith("_gdm_video"))
                        {
                            flagetodownload = true;
                            if (link.startsWith("http://") || link.startsWith("https://")) {
                                downlink.setText(link);
                            }

                            String url_video = link.replace("_gdm_video", "");
                            String judgement_video = url_video.substring(url_video.lastIndexOf('/') + 1);
                            if (judgement_video.contains("?")) {
                                String realname = judgement_video.substring(judgement_video.indexOf(""), judgement_video.indexOf('?'));
                                fileNameET.setText( realname);
                            }
                        } else {

                            if (link.startsWith("http://") || link.startsWith("https://")) {
                                downlink.setText(link);
                            }

                            clipboervalue = downlink.getText().toString();
                            String string_ = clipboervalue.substring(clipboervalue.lastIndexOf('/') + 1);
                            String judgement = string_.replaceAll("[%_0 1 2 5 6 7 8 9(-)-]", "");
                            ext1 = judgement.substring(judgement.lastIndexOf('.') + 1);
                            String result = judgement.substring(judgement.indexOf(""), judgement.indexOf('.'));
                            if (string_.contains("?")) {

                                String md = string_.replaceAll("[%_(-)-]", "");
                                ext1 = md.substring(md.lastIndexOf('.') + 1);
                                String fgs = md.substring(md.indexOf(""), md.indexOf('.'));
                                fileNameET.setText( fgs);

                            } else {
                                fileNameET.setText( result);
                            }

                            // The fields are still filled so the user can rename; the toast asks
                            // for a different name, and Start does not repeat this existence
                            // check.
                            Toast.makeText(getApplicationContext(), R.string.FileAlreadyExistsRenameandtryagain, Toast.LENGTH_LONG).show();

                        }

                    }

                }

            } catch (Exception e) {

                // Any exception above, such as null clipboard text or a segment without a dot,
                // only prints a message; the fields keep whatever was set before it.
                System.out.println("error uuu" + e.getMessage());
            }

        } else if (name != null) {

            if (name.contains(".html") || name.contains(".aspx") || name.contains(".asp") || name.contains(".HTML") || name.contains(".ASPX") || name.contains(".ASP")) {

                finish();
            } else {


                if (name.startsWith("http://") || name.startsWith("https://")) {
                    downlink.setText(name);
                }

                // Same name rule as the clipboard path: the stripped segment up to its first dot,
                // or, with a query, the segment with only %, _, parentheses and hyphens removed,
                // up to its first dot.
                String string_ = name.substring(name.lastIndexOf('/') + 1);
                String judgement = string_.replaceAll("[%_0 1 2 5 6 7 8 9(-)-]", "");
                String result = judgement.substring(judgement.indexOf(""), judgement.indexOf('.'));
                if (string_.contains("?")) {

                    String md = string_.replaceAll("[%_(-)-]", "");
                    String fgs = md.substring(md.indexOf(""), md.indexOf('.'));
                    fileNameET.setText( fgs);

                } else {
                    fileNameET.setText( result);
                }
            }

        }


    }

    /**
     * Maps the URL's file extension to a MIME type through the platform MimeTypeMap; returns null
     * when no type is registered for it.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * Chains the two pickers: a date pick opens a 24-hour time picker, and a confirmed time in the
     * future is saved as a schedule row and turned into an alarm by timeChecker and scheduleAlarm.
     */
    private class PickDate implements DatePickerDialog.OnDateSetListener {

        /**
         * Counts accepted schedules through this listener; only the first writes a database row,
         * while every accepted one still sets an alarm. The listener lives as long as date_dialog,
         * so the count spans repeated Schedule taps on one screen.
         */
        int saveflag = 0;

        @Override
        public void onDateSet(DatePicker datePickerDialog, final int year, final int monthOfYear, final int dayOfMonth) {

            time = new Time();
            time.setToNow();

            month = (monthOfYear + 1);

            datePickerDialog.updateDate(year, monthOfYear, dayOfMonth);

            final Database db = new Database(ClipBoardDownloadActivity.this);

            // The date dialog is hidden, not dismissed, so the same instance can be shown again on
            // the next Schedule tap.
            date_dialog.hide();

            // The time picker opens at the current hour and minute.
            Calendar mcurrentTime = Calendar.getInstance();
            int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
            int minute = mcurrentTime.get(Calendar.MINUTE);

            TimePickerDialog mTimePicker;

            mTimePicker = new TimePickerDialog(ClipBoardDownloadActivity.this, new TimePickerDialog.OnTimeSetListener() {

                @Override
                public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

                    // The current time is sampled again when the time is confirmed, so time spent
                    // in the picker counts.
                    Calendar mcurrentTime = Calendar.getInstance();
                    int hours = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                    int minutes = mcurrentTime.get(Calendar.MINUTE);

                    Calendar calendar = Calendar.getInstance();

                    int date = calendar.get(Calendar.DATE);
                    int latter_month = calendar.get(Calendar.MONTH);
                    int latteryear = calendar.get(Calendar.YEAR);
                    System.out.print("current" + year + month + dayOfMonth);
                    System.out.print("user" + time.year + time.month + time.monthDay);

                    // both sides use a 1-based month, as month holds monthOfYear + 1
                    int current = latteryear * 372 + (latter_month + 1) * 31 + date;
                    int set = year * 372 + month * 31 + dayOfMonth;

                    // Dates are compared as year*372 + month*31 + day; as 372 = 12*31 and days
                    // stay below 32, a later date always scores higher. In the same year, day 28
                    // of month 2 gives 90 and day 1 of month 3 gives 94.
                    if (set == current) {
                        // For today, the picked time must be strictly later in minutes since
                        // midnight: 14:05 gives 845 against 840 at 14:00, while picking the
                        // current minute is refused.
                        int usertime = (selectedHour * 60) + (selectedMinute);
                        int curtime = (hours * 60) + minutes;

                        if (usertime > curtime) {
                            if (saveflag == 0) {

                                // The new ID is one past the highest (the last row), so a gap
                                // left by a deleted schedule does not make it clash with a later one.
                                Cursor cursor = db.getValue();
                                rowCount = cursor.moveToLast() ? cursor.getInt(cursor.getColumnIndex(Database.ID)) + 1 : 0;
                                cursor.close();

                                // The row stores the ID, the name field, the date as
                                // day/month/year with the 1-based month, the time as hour:minute
                                // without zero padding (9:5), and the link field.
                                db.saveSchedules(String.valueOf(rowCount), fileNameET.getText().toString(), String.valueOf(dayOfMonth + "/" + month + "/" + year), String.valueOf(selectedHour + ":" + selectedMinute), downlink.getText().toString());
                            }
                            saveflag += 1;
                            downloadLink = downlink.getText().toString();
                            db.close();
                            // monthOfYear is passed 0-based; timeChecker adds one before building
                            // its date.
                            timeChecker(String.valueOf(year), String.valueOf(monthOfYear), String.valueOf(dayOfMonth), String.valueOf(selectedHour), String.valueOf(selectedMinute), "00");

                        } else {

                            Toast.makeText(getApplicationContext(), R.string.PleaseSelectAValidTime, Toast.LENGTH_LONG).show();

                        }
                    } else if (set > current) {
                        if (saveflag == 0) {
                            Cursor cursor = db.getValue();
                            rowCount = cursor.moveToLast() ? cursor.getInt(cursor.getColumnIndex(Database.ID)) + 1 : 0;
                            cursor.close();

                            db.saveSchedules(String.valueOf(rowCount), fileNameET.getText().toString(), String.valueOf(dayOfMonth + "/" + month + "/" + year), String.valueOf(selectedHour + ":" + selectedMinute), downlink.getText().toString());
                        }
                        saveflag += 1;
                        downloadLink = downlink.getText().toString();
                        db.close();
                        timeChecker(String.valueOf(year), String.valueOf(monthOfYear), String.valueOf(dayOfMonth), String.valueOf(selectedHour), String.valueOf(selectedMinute), "00");

                    } else {
                        // Past dates are refused with a toast and nothing is saved.
                        Toast.makeText(getApplicationContext(), R.string.Invaliddateandtime, Toast.LENGTH_LONG).show();
                    }
                }
            }, hour, minute, true);// 24 hour time
            mTimePicker.setTitle("Select Time");
            mTimePicker.show();


        }

        /**
         * Turns the picked moment into a delay from now by formatting both moments as text and
         * parsing them with one pattern, then hands the delay to scheduleAlarm. A parse failure
         * leaves a Date null; the exception that follows is caught by the outer catch, so no alarm
         * is set.
         */
        public void timeChecker(String year, String monthOfYear, String dayOfMonth, String hour, String minute, String sec) {


            try {

                Date sdate = Calendar.getInstance().getTime();
                String dateFormatter = "dd/MM/yyyy";
                DateFormat formatter = new SimpleDateFormat(dateFormatter);
                String today = formatter.format(sdate);

                Time time = new Time();
                time.setToNow();

                String currentTime = time.hour + ":" + time.minute + ":" + time.second;

                Integer int_ = Integer.valueOf(monthOfYear);
                int_ += 1;

                String s = String.valueOf(int_);

                String dateStop = dayOfMonth + "/" + s + "/" + year + " " + hour + ":" + minute + ":" + sec;


                String dateStart = today + " " + currentTime;

                // Unpadded values such as 9:5:0 from Time still parse with this pattern.
                SimpleDateFormat format = new SimpleDateFormat("dd/MM/yy HH:mm:ss");

                Date d1 = null;
                Date d2 = null;

                try {
                    d1 = format.parse(dateStart);
                    d2 = format.parse(dateStop);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                long diff = (d2.getTime() - d1.getTime());
                long diffSeconds = diff / 1000 % 60;
                long diffMinutes = diff / (60 * 1000) % 60;
                long diffHours = diff / (60 * 60 * 1000);

                System.out.println("Time in seconds: " + diffSeconds + " seconds.");
                System.out.println("Time in minutes: " + diffMinutes + " minutes.");
                System.out.println("Time in hours: " + diffHours + " hours.");


                System.out.println("hour in milli: " + diffHours * 60 * 60 * 1000);
                System.out.println("minutes in milli: " + diffMinutes * 60 * 1000);
                System.out.println("minutes in milli: " + diffSeconds * 1000);


                // The difference is split into hours, minutes and seconds and added back, which
                // amounts to the difference cut to whole seconds: 5,430,500 ms gives 1 h, 30 min,
                // 30 s and a delay of 5,430,000 ms.
                long totaltime = (diffHours * 60 * 60 * 1000) + (diffMinutes * 60 * 1000) + (diffSeconds * 1000);

                scheduleAlarm(totaltime);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Sets a one-shot broadcast to AlarmReciever after the given delay, carrying the file name
         * and link from the static fields, then closes the screen. When the listener skipped
         * saving (saveflag above zero), the last row is unchanged, so rowCount repeats and this
         * alarm replaces the earlier one.
         */
        public void scheduleAlarm(long time) {
            Long time1 = (new GregorianCalendar().getTimeInMillis() + time);
            Database database = new Database(ClipBoardDownloadActivity.this);
            Cursor cursor = database.getValue();
            int rowCount = cursor.moveToLast() ? cursor.getInt(cursor.getColumnIndex(Database.ID)) + 1 : 0;
            cursor.close();
            database.close();

            Intent intentAlarm = new Intent(ClipBoardDownloadActivity.this, AlarmReciever.class);
            intentAlarm.putExtra(Database.NAME, download_file_name);
            intentAlarm.putExtra(Database.DOWNLOAD_LINK, downloadLink);
            //set the alarm for particular time

            AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);

            // rowCount, the saved row's ID + 1, is the request code, so alarms for different rows
            // get separate PendingIntents. With the same value, FLAG_CANCEL_CURRENT cancels the
            // earlier one and keeps this one.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(ClipBoardDownloadActivity.this, rowCount, intentAlarm, PendingIntent.FLAG_CANCEL_CURRENT);
            // RTC counts wall-clock time and does not wake a sleeping device, so the broadcast may
            // arrive only when the device next wakes.
            am.set(AlarmManager.RTC, System.currentTimeMillis() + time, pendingIntent);
            finish();

        }

    }


    /**
     * Builds a plain TextView for a tooltip with 8 dp of padding on each side, converted to pixels
     * by the screen density, e.g. 16 px at density 2.0.
     */
    public View createToolTipView(String text, int textColor, int backgroundColor) {

        float scale = getResources().getDisplayMetrics().density;
        //convert dp to pixels
        int padding = (int) (8 * scale);

        TextView tv = new TextView(this);
        tv.setPadding(padding, padding, padding, padding);
        tv.setText(text);
        tv.setTextColor(textColor);
        tv.setBackgroundColor(backgroundColor);

        return tv;
    }

    /**
     * Opens this app's page in system settings, where the storage permission can be granted.
     */
    private void goToSettings() {
        Intent myAppSettings = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
        myAppSettings.addCategory(Intent.CATEGORY_DEFAULT);
        myAppSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityForResult(myAppSettings, REQUEST_APP_SETTINGS);


    }


    /**
     * Shows the permission dialog: Ok goes to the app's settings page, Cancel only dismisses. It
     * is shown before being returned, so callers need not show it.
     */
    public AlertDialog getAlert() {


        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage("Storage permission is not available, please enable from permission settings for G-DM");
        alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface arg0, final int arg1) {
                goToSettings();
            }
        });

        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        return alertDialog;


    }


}
