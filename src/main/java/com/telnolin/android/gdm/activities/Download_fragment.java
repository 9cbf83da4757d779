/*
 * Hosts the download screen: a ViewPager with sliding tabs, a toolbar with an add-URL action, and
 * a switch that turns a WiFi upload HttpServer on or off. Turning the switch on first checks
 * storage permission and connectivity. It then stores wififlags=2 in the "flag" preferences and
 * calls wifi_Start_Stop, which reads that value back, starts the server, posts ongoing
 * notification 1 and draws a QR code of the server URL into a dialog. Turning it off stores 1,
 * clears the notification and stops the server. The flg counter and the static isTouched and
 * server fields tie these steps together across toggles and fragment instances.
 */
package com.telnolin.android.gdm.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnovia.download.R;
import com.telnolin.android.gdm.Qrcodegenerator.QRCodeEncoder;
import com.telnolin.android.gdm.adapters.TestFragmentAdapter;
import com.telnolin.android.gdm.application.GDMApplication;
import com.telnolin.android.gdm.fragment.DownloadingScheduled;
import com.telnolin.android.gdm.fragment.Downloadingcompleted;
import com.telnolin.android.gdm.gifViewer.AnimatedGifImageView;
import com.telnolin.android.gdm.residingmenu.MainActivity_Residing_Menu;
import com.telnolin.android.gdm.services.TrafficCounterService;
import com.telnolin.android.gdm.slidingtabs.SlidingTabLayout;
import com.telnolin.android.gdm.utils.HttpServer;
import com.telnolin.android.gdm.utils.NetworkUtils;
import com.telnolin.materialshowcaseview.MaterialShowcaseSequence;
import com.telnolin.materialshowcaseview.MaterialShowcaseView;
import com.telnolin.materialshowcaseview.ShowcaseConfig;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.liulishuo.filedownloader1.demo.TasksManagerDemoActivity;

import java.io.IOException;

/**
 * The fragment is the switch's own OnCheckedChangeListener. User taps and every setChecked call
 * made in this class therefore all run through onCheckedChanged.
 */
public class Download_fragment extends Fragment implements CompoundButton.OnCheckedChangeListener {

    private static final String SHOWCASE_ID = "simple";
    /**
     * Request code passed to startActivityForResult when the app details settings page is opened.
     */
    private static final int REQUEST_APP_SETTINGS = 168;
    /**
     * Static, and reassigned each time init_Views runs, so it always refers to the pager of the
     * most recently created view.
     */
    public static ViewPager mPager;
    public static boolean url_paste_frm_plus = false;
    public static boolean isFromDownload = false;
    public static boolean isFromDownload_exit = false;
    public static boolean rotatemenu_managerstart = false;
    public static Dialog dialog;
    public static SharedPreferences.Editor ditPrefs;
    public static SharedPreferences.Editor editor4;
    public static SharedPreferences.Editor ditPrefsss;
    public static SharedPreferences.Editor editor3;
    /**
     * Static, so it outlives a fragment instance. It is true between a successful switch-on and
     * the next switch-off, and setState uses it to re-check the switch in a new view.
     */
    static Boolean isTouched = false;
    public boolean dontshow1;
    ImageView wifi;
    public SharedPreferences wifi_preference;
    /**
     * fls mirrors the wififlags value: 2 means start and 1 means stop. flg counts accepted
     * toggles, so an odd flg means the server was started by this instance.
     */
    public int fls = 1;
    public int flg = 0;
    SwitchCompat swt_wifi_tgl;
    String status;
    TrafficCounterService service;
    SlidingTabLayout tabs;
    /**
     * Static, so a server started by one fragment instance can still be stopped by a later one.
     */
    static HttpServer server;
    PackageManager pm;
    InterstitialAd interstitialAd;
    AdView adView;
    public SharedPreferences mPreferences;
    private AnimatedGifImageView qrcode_gif_viewer;
    public TestFragmentAdapter pagerAdapter;
    private static SharedPreferences.Editor mEditPrefs;
    public SharedPreferences preferences4;
    public SharedPreferences preferences;
    public SharedPreferences preferencesdialog;
    ImageView myImage;
    Toolbar toolbar;
    TextView qrcode_gen_ipaddress;
    /**
     * The same port is used to open the HttpServer and is shown in the notification text, the URL
     * label and the QR code.
     */
    private int PORT = 5555;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the framework never calls onCreateOptionsMenu or onOptionsItemSelected
        // on this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View root_view = inflater.inflate(R.layout.download_menu_fragment, container, false);

        init_Views(root_view);

        // Both public static flags are set true on every view creation; nothing in this class sets
        // them back to false.
        isFromDownload = true;
        isFromDownload_exit = true;
        return root_view;
    }

    public void init_Views(View root_View) {

        pagerAdapter =
                new TestFragmentAdapter(getActivity().getSupportFragmentManager());
        mPager = (ViewPager) root_View.findViewById(R.id.pager);
        // Keeps up to three pages on each side of the current one alive, so the first three pages
        // are not destroyed as the user swipes between them.
        mPager.setOffscreenPageLimit(3);
        mPager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();

        // Bind the tabs to the ViewPager
        tabs = (SlidingTabLayout) root_View.findViewById(R.id.tabs);
        tabs.setDistributeEvenly(true);
        tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

            @Override
            public int getIndicatorColor(int position) {

                return getResources().getColor(R.color.tabsScrollColor);
            }
        });
        tabs.setViewPager(mPager);

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // For the selected position, asks the adapter for that page's fragment and casts
                // it to the type this code expects there, then calls fragmentVisible on it. The
                // casts rely on the adapter keeping this page order.
                if (position == 0) {
                    TasksManagerDemoActivity ds = (TasksManagerDemoActivity) pagerAdapter
                            .instantiateItem(mPager, 0);

                    if (ds != null) {
                        ds.fragmentVisible();
                    }
                } else if (position == 1) {
                    Downloadingcompleted dcg = (Downloadingcompleted) pagerAdapter
                            .instantiateItem(mPager, 1);

                    if (dcg != null) {
                        dcg.fragmentVisible();
                    }
                } else if (position == 2) {
                    DownloadingScheduled dcgSh = (DownloadingScheduled) pagerAdapter
                            .instantiateItem(mPager, 2);

                    if (dcgSh != null) {
                        dcgSh.fragmentVisible();
                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        toolbar = (Toolbar) root_View.findViewById(R.id.download_toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        toolbar.setTitle("G-DM");

        swt_wifi_tgl = (SwitchCompat) root_View.findViewById(R.id.compatSwitch);

        // The listener must be registered before setState. Otherwise setState's setChecked(true)
        // would change the switch without starting the server or updating flg.
        swt_wifi_tgl.setOnCheckedChangeListener(this);

        //setting the initial state of wifi switch and starting subsequent processing
        setState();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.addurl_menu, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.addurl_menu_adurl:

                Intent intent = new Intent(getActivity(), ClipBoardDownloadActivity.class);
                startActivity(intent);
                // The public static flag is set right after startActivity is called. Returning
                // true marks the item as handled.
                url_paste_frm_plus = true;

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Hide the soft keyboard
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // getView is non-null here because onCreateView has already returned the inflated view;
        // its window token is what the keyboard is hidden from.
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView,
            boolean isChecked) {
        // Storage permission is checked only when turning on. A denial shows getAlert, and its OK
        // re-enters this method with isChecked false.
        pm = getActivity().getPackageManager();

            // Checking needs storage permission. Without it only the settings alert appears and no
            // flag changes. Unchecking always goes on.
            if (!isChecked || pm.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", getActivity().getPackageName()) == PackageManager.PERMISSION_GRANTED)
            {


                if (isChecked)
                {

                    preferences4 = getActivity().getSharedPreferences("dontshow2", Context.MODE_PRIVATE);

                    // The QR dialog and its views are built on every switch-on, before any
                    // connectivity check. wifi_Start_Stop later writes the URL and QR bitmap into
                    // qrcode_gen_ipaddress and myImage, so this setup must come before that call.
                    dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.qrcode_manager);
                    dialog.setCanceledOnTouchOutside(false);
                    qrcode_gif_viewer = (AnimatedGifImageView) dialog.findViewById(R.id.qrcode_gif_viewer);
                    qrcode_gen_ipaddress = (TextView) dialog.findViewById(R.id.qrcode_gen_ipaddress);

                    myImage = (ImageView) dialog.findViewById(R.id.qrcode_gen_code);
                    // Separate animation for 1536x1952 tablet screens

                    DisplayMetrics metrics = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    int widthpixels = metrics.widthPixels;
                    int heightpixels = metrics.heightPixels;

                    if (widthpixels == 1536 && heightpixels == 1952) {
                        qrcode_gif_viewer.setAnimatedGif(R.raw.qrcode_gif_tab, AnimatedGifImageView.TYPE.FIT_CENTER);
                    } else {
                        qrcode_gif_viewer.setAnimatedGif(R.raw.qrcode_gif, AnimatedGifImageView.TYPE.FIT_CENTER);
                    }

                    Button ok = (Button) dialog.findViewById(R.id.btn_qrcode_manager);
                    ok.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {

                            // Shows the interstitial ad held statically by
                            // TasksManagerDemoActivity, then closes the QR dialog.
                            TasksManagerDemoActivity.admob_interstitialAd.show();
                            dialog.dismiss();

                        }

                    });

                    // Each refusal branch discards the QR dialog before it is ever shown, shows
                    // the wifiok alert and cancels notification 1, and it does not change flg. The
                    // alert's OK then unchecks the switch, which re-enters this method with
                    // isChecked false. Because flg is still even, that call only clears isTouched.
                    if (NetworkUtils.getConnectivityStatusString(getActivity()) == "Mobile data enabled") {
                        dialog.dismiss();

                        AlertDialog.Builder alertDialogBuilder1 = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
                        // set dialog message
                        alertDialogBuilder1.setMessage(R.string.wifiok);
                        alertDialogBuilder1.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                dialog.cancel();

                                swt_wifi_tgl.setChecked(false);

                            }
                        });

                        AlertDialog alertDialog = alertDialogBuilder1.create();

                        // show it
                        alertDialog.show();


                        dialog.dismiss();
                        // cancel noti
                        NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.cancel(1);

                    } else if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                        // No network available
                        dialog.dismiss();

                        AlertDialog.Builder alertDialogBuilder1 = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
                        // set dialog message
                        alertDialogBuilder1.setMessage(R.string.wifiok);
                        alertDialogBuilder1.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                dialog.cancel();

                                swt_wifi_tgl.setChecked(false);

                            }
                        });

                        AlertDialog alertDialog = alertDialogBuilder1.create();

                        // show it
                        alertDialog.show();


                        dialog.dismiss();
                        // cancel noti
                        NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.cancel(1);

                    } else if (NetworkUtils.getConnectivityStatusString(getActivity()) == "Mobile data enabled") {
                        dialog.dismiss();

                        AlertDialog.Builder alertDialogBuilder1 = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
                        // set dialog message

                        alertDialogBuilder1.setMessage(R.string.wifiok);
                        alertDialogBuilder1.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                dialog.cancel();
                                swt_wifi_tgl.setChecked(false);


                            }
                        });

                        AlertDialog alertDialog = alertDialogBuilder1.create();

                        // show it
                        alertDialog.show();


                        dialog.dismiss();
                        // cancel noti
                        NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.cancel(1);


                    } else if (NetworkUtils.getConnectivityStatusString(getActivity()) == "Not connected to Internet") {
                        dialog.dismiss();

                        AlertDialog.Builder alertDialogBuilder1 = new AlertDialog.Builder(
                                getActivity(), R.style.AlertDialogStyle);
                        // set dialog message
                        alertDialogBuilder1.setMessage(R.string.wifiok);

                        alertDialogBuilder1.setPositiveButton(R.string.action_ok,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();

                                        swt_wifi_tgl.setChecked(false);


                                    }
                                });

                        AlertDialog alertDialog = alertDialogBuilder1.create();

                        // show it
                        alertDialog.show();

                        dialog.dismiss();

                        // cancel noti
                        NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.cancel(1);

                    } else if (flg % 2 == 0) {

                        flg++;
                        fls = 2;


                        preferences = getActivity().getSharedPreferences("flag", Context.MODE_PRIVATE);
                        ditPrefs = preferences.edit();

                        ditPrefs.putInt("wififlags", fls);

                        // The value must be committed before wifi_Start_Stop runs, because that
                        // method reads wififlags back from the preferences rather than using fls
                        // directly.
                        ditPrefs.commit();

                        // null: the server could not start, so nothing is advertised and the
                        // switch goes back off.
                        if (wifi_Start_Stop() == null) {
                            // flg is already odd at this point, so the setChecked(false) below
                            // re-enters the off branch. That call sets flg back to even, stores
                            // wififlags=1 and clears notification 1.
                            Toast.makeText(getActivity(), R.string.Unexpectederroroccurred, Toast.LENGTH_SHORT).show();
                            swt_wifi_tgl.setChecked(false);
                            return;
                        }

                        // On a user tap isTouched is false and the QR dialog opens. On a re-check
                        // from setState in a recreated view, isTouched is already true, so the
                        // server restarts without showing the dialog again.
                        if (!isTouched) {

                            dialog.show();
                        }

                        isTouched = true;
                    }

                } else {

                    // Runs only after a successful start in this instance has made flg odd.
                    // Because the start path built the dialog first, dialog is non-null by the
                    // time it is dismissed below.
                    if (flg % 2 != 0) {

                        flg++;
                        fls = 1;

                        preferences = getActivity().getSharedPreferences("flag", Context.MODE_PRIVATE);
                        ditPrefs = preferences.edit();
                        ditPrefs.putInt("wififlags", fls);
                        ditPrefs.commit();


                        wifi_Start_Stop();
                        // The stop path of wifi_Start_Stop only clears the notification. The
                        // HttpServer is stopped here.
                        if (server != null) server.stop();

                        dialog.dismiss();


                    }

                    // Cleared on every uncheck, including unchecks triggered by the refusal alerts
                    // and by getAlert.
                    isTouched = false;
                }

            }

            else
            {
                getAlert();
            }


    }

    private void setState() {

        // A new view starts with the switch unchecked. setChecked(true) therefore counts as a
        // change, fires onCheckedChanged and restarts the server in the new fragment.
        if (isTouched) {

            swt_wifi_tgl.setChecked(true);

        }
    }

    /**
     * Reads wififlags from the "flag" preferences. A value of 1 cancels notification 1 and clears
     * rotatemenu_managerstart. A value of 2 starts the upload server, posts ongoing notification 1
     * and fills the QR dialog, but only while on WiFi; it returns null when the server could not
     * start. Any other value, including the default 0, does nothing.
     */
    private String wifi_Start_Stop() {

        wifi_preference = getActivity().getSharedPreferences("flag", Context.MODE_PRIVATE);
        // Reads the value that onCheckedChanged has just committed; if no value was ever stored it
        // defaults to 0.
        fls = wifi_preference.getInt("wififlags", 0);
        if (fls == 1) {

            NotificationManager notificationManger = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManger.cancel(1);
            rotatemenu_managerstart = false;

        } else if (fls == 2) {

            status = NetworkUtils.getConnectivityStatusString(getActivity());

            // The server starts only when the status string equals "WiFi enabled", ignoring case.
            // For any other status nothing is started, and the status string is returned, not
            // null.
            if (status.equalsIgnoreCase("WiFi enabled")) {
                // A server left running by an earlier start (e.g. a previous instance of this
                // fragment) holds the port, so it is stopped first. On IOException nothing is
                // advertised.
                try {
                    if (server != null) server.stop();
                    server = new HttpServer(PORT);

                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }

                rotatemenu_managerstart = true;

                // This condition holds on API 16 and above, where the framework
                // Notification.Builder with build() is used. Older versions use NotificationCompat
                // instead.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    Intent intent = new Intent(getActivity(),
                            MainActivity_Residing_Menu.class);
                    PendingIntent pIntent = PendingIntent.getActivity(getActivity(), 0,
                            intent, 0);

                    Notification noti = new Notification.Builder(getActivity())
                            .setContentTitle("WiFi Upload")
                            .setContentText(getResources().getString(R.string.mainhtt) + wifi() + ":"
                                    + PORT).setSmallIcon(R.drawable.noti_wifi)
                            .setContentIntent(pIntent).build();
                    NotificationManager notificationManager = (NotificationManager) getActivity()
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    // keep the notification ongoing
                    noti.flags |= Notification.FLAG_ONGOING_EVENT;

                    notificationManager.notify(1, noti);
                }

                else {
                        int icon = R.drawable.noti_wifi;

                        long when = System.currentTimeMillis();

                        final NotificationManager manager = (NotificationManager) GDMApplication._appContext.getSystemService(Context.NOTIFICATION_SERVICE);

                        Notification notification1 = new Notification(icon, "", when);

                        Intent notificationIntent = new Intent(GDMApplication._appContext, MainActivity_Residing_Menu.class);

                        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        PendingIntent intent = PendingIntent.getActivity(GDMApplication._appContext, 0,
                                notificationIntent, 0);

                    NotificationCompat.Builder builder = new NotificationCompat.Builder(getActivity());
                    Notification notification2 = builder.setContentIntent(intent)
                            .setSmallIcon(icon).setAutoCancel(true)
                            .setContentTitle("WiFi Upload")
                            .setContentText(getResources().getString(R.string.mainhtt) + wifi() + ":"
                                    + PORT).build();

                    // The compat notification sets auto-cancel but also gets the ongoing flag and
                    // the default sound. Both posting paths use id 1, which the stop path cancels.
                    notification2.flags |= Notification.FLAG_ONGOING_EVENT;
                    notification2.defaults |= Notification.DEFAULT_SOUND;

                    manager.notify(1, notification2);

                }

                // The label text is then read back as the QR input, so the QR code always encodes
                // exactly the URL that is displayed.
                qrcode_gen_ipaddress.setText("http://" + wifi() + ":" + PORT);
                //Find screen size

                String qrInputText = qrcode_gen_ipaddress.getText().toString();

                Log.v("Rotatemenu qr checker:", qrInputText);
                WindowManager manager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
                Display display = manager.getDefaultDisplay();
                Point point = new Point();
                display.getSize(point);
                int width = point.x;
                int height = point.y;
                int smallerDimension = width < height ? width : height;
                // The QR side is three quarters of the shorter screen edge. For example, on a
                // 1080x1920 screen: 1080*3 = 3240, and 3240/4 = 810 px. Multiplying before
                // dividing keeps integer precision.
                smallerDimension = smallerDimension * 3 / 4;

                //Encode with a QR Code image
                QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(qrInputText,
                        null,
                        "TEXT_TYPE",
                        BarcodeFormat.QR_CODE.toString(),
                        smallerDimension);
                Bitmap bitmap = null;
                try {
                    // If encoding throws WriterException, the stack trace is printed and myImage
                    // keeps its previous content.
                    bitmap = qrCodeEncoder.encodeAsBitmap();
                    myImage.setImageBitmap(bitmap);
                } catch (WriterException e) {
                    e.printStackTrace();
                }

            }

        }
        // Returns the status field, which is set only on the fls==2 path. On the stop path the
        // caller ignores the return value.
        return status;
    }

    public String wifi() {
        WifiManager wm = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
        // getIpAddress returns the address packed into an int, and Formatter.formatIpAddress turns
        // it into dotted form. With no WiFi connection the value is 0, shown as 0.0.0.0.
        String ip = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
        return ip;
    }

    // Showcase hint for the wifi switch
    private void presentShowcaseSequence() {

        ShowcaseConfig config = new ShowcaseConfig();

        // Waits 500 ms before each showcase item appears. The sequence has one item, which
        // highlights the WiFi switch.
        config.setDelay(500L);

        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(getActivity(), SHOWCASE_ID);

        sequence.setOnItemShownListener(new MaterialShowcaseSequence.OnSequenceItemShownListener() {

            @Override
            public void onShow(MaterialShowcaseView itemView, int position) {

            }
        });

        sequence.setConfig(config);

        // wifi tgl
        sequence.addSequenceItem(new MaterialShowcaseView.Builder(getActivity())
                .setTarget(swt_wifi_tgl).setDismissText("GOT IT")
                .setContentText(R.string.showcase_wifi)
                .setMaskColour(getResources().getColor(R.color.black_semi_transparent))
                .build());

        sequence.start();
    }

    // Opens the app's details page in system settings
    private void goToSettings() {
        Intent myAppSettings = new Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:"
                + getActivity().getPackageName()));
        myAppSettings.addCategory(Intent.CATEGORY_DEFAULT);
        // The settings page is started in a new task, with REQUEST_APP_SETTINGS as the request
        // code.
        myAppSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityForResult(myAppSettings, REQUEST_APP_SETTINGS);
    }

    /**
     * OK opens the app settings and unchecks the switch, which re-enters onCheckedChanged without
     * asking again. Cancel leaves the switch as it is.
     */
    public AlertDialog getAlert()
    {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);


        alertDialogBuilder.setMessage("Storage permission is not available, please enable from permission settings for G-DM");

        alertDialogBuilder.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                goToSettings();

                // The switch is still checked when this alert appears, so unchecking it fires
                // onCheckedChanged. Because flg is even there, the call only clears isTouched.
                swt_wifi_tgl.setChecked(false);
            }
        });

        alertDialogBuilder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();


        alertDialog.show();

        // The alert is already showing when it is returned, so callers get an open dialog.
        // onCheckedChanged ignores the returned value.
        return alertDialog;

    }

    public void crash()
    {
        crash();
    }

}
