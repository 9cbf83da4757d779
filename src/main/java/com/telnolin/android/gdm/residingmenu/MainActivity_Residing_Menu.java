/*
 * Hosts the app's side-menu screen, which swaps fragments into one content frame in response to
 * launch intents, menu clicks, a position callback and the back key, and manages the profile
 * picture shown in the menu. At creation it copies the bundled assets to external storage, picks
 * the first fragment from the intent's data or extras, and either downloads the profile image from
 * a login path or shows a copy saved earlier. A picture picked through the mode dialog goes to the
 * crop activity, returns through onActivityResult, is shown and is then uploaded with the stored
 * name and number; the upload reply replaces the stored name, number and image paths. Static
 * flags, shared with the fragment classes, record which screen is open, so the back key can choose
 * between going back in the browser, returning to the download screen, and the two-press exit.
 */
package com.telnolin.android.gdm.residingmenu;

import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.selnovia.download.ImageCropActivity;
import com.selnovia.download.PicModeSelectDialogFragment;
import com.selnovia.download.PreferenceHelper;
import com.selnovia.download.R;
import com.selnovia.download.RegisterActivity;
import com.selnovia.download.SenderList_fragment;
import com.telnolin.android.gdm.Qrcodereader.DecoderActivity_fragment;
import com.telnolin.android.gdm.activities.About_us_fragment;
import com.telnolin.android.gdm.activities.Custom_search;
import com.telnolin.android.gdm.activities.DownloadSettings_fragment;
import com.telnolin.android.gdm.activities.Download_fragment;
import com.telnolin.android.gdm.activities.Howtouse_gdm_fragment;
import com.telnolin.android.gdm.application.GDMApplication;
import com.telnolin.android.gdm.callbacks.fragment_swicther_callback;
import com.telnolin.android.gdm.firstscreen.Splashscreen;
import com.telnolin.android.gdm.gdmbrowser.BrowserActivity;
import com.telnolin.android.gdm.utils.Permission_helper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity_Residing_Menu extends BaseActivity implements
        fragment_swicther_callback,
        PicModeSelectDialogFragment.IPicModeSelectListener {
    private static SharedPreferences.Editor ditPrefsss;
    private final String TAG = MainActivity_Residing_Menu.class.getName();
    /**
     * Filled from the "imgPath" extra in onCreate; the retry button downloads this path again, but
     * only when it is non-empty.
     */
    public String imagePathFromLogin = "";
    /**
     * Filled from the "from" extra; only the value "login", together with an image path, starts
     * the profile download.
     */
    public String fromActivity = "";
    public Bitmap bitmap;
    public Bitmap bmFromImageView;
    /**
     * Set by the retry click just before saveImageFromImgPathUrl runs; that method hides the retry
     * button and clears the flag again.
     */
    public static boolean isFromRetry = false;
    public static boolean newtab_frm_fabbtn =false;
    /**
     * This flag and the other test flags below are set to true by onSideMenuClick for the matching
     * item; nothing in this class clears them.
     */
    public static boolean testFromDwnlod = false;
    public static boolean testFromdecoder = false;
    public static boolean testFromSettings = false;
    public static boolean testFromAbout = false;
    public static boolean testFromHowto = false;
    public static boolean testFromTellAFriend = false;
    public static boolean rotatemenu_managerstart = false;
    public static boolean testFromrecommend = false;
    /**
     * Request code for the crop activity; onActivityResult handles only results that carry this
     * code.
     */
    public static final int REQUEST_CODE_UPDATE_PIC = 1;
    /**
     * Display name of the default locale, taken once in onCreate; tellafriend compares it to
     * choose the share text.
     */
    String languag;

    Permission_helper pm;
    private static final int REQUEST_APP_SETTINGS = 167;
    /**
     * True only during the two seconds after the first exit press; exitBy2Click reads it to tell a
     * first press from a second.
     */
    private Boolean isExit = false;
    /**
     * Records the last menu choice: 0 download, 1 QR scanner, 2 settings, 4 about, 5 tell a
     * friend, 7 recommend. These values do not follow the item order in getSlidingMenuItems, where
     * recommend is second.
     */
    public static int frag_val;

    SharedPreferences preferences,preferences2,preferences3,preferences4;
    /**
     * The asset manager and both streams are fields so that the finally block in asset_manager_set
     * can close whichever stream is still open when a copy fails part-way.
     */
    AssetManager assetManager;
    InputStream inputStream;
    OutputStream outputStream;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        languag = java.util.Locale.getDefault().getDisplayName();
        // The skip flag marks a user who skipped registration: their profile image shows the login
        // logo and stays disabled, and the recommend item asks them to register.
        boolean chkr = PreferenceHelper.getSKIP_FLAG_STATUS(this);
        pm = new Permission_helper(getApplicationContext(),this);
        // The retry button stays hidden until a profile download fails.
        reside_menu_retry.setVisibility(View.GONE);

        // Contact permission is requested only on the first creation after the splash screen and
        // only for registered users; clearing the splash flag keeps a recreated activity from
        // asking again.
        if(Splashscreen.isFromSplash && !chkr){
            pm.permission_contact(this,this);
            Splashscreen.isFromSplash=false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.navicationbar));
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // The asset copy runs on every creation, on the main thread, before any intent data is
        // read.
        asset_manager_set();

        // Every step in this block sits inside one NullPointerException catch, so a missing value
        // ends the block early. For example, an intent with no extras makes getExtras() return
        // null, and no fragment below gets chosen.
        try{

              Intent intent = getIntent();
              // An intent that carries a data string opens the browser fragment at once; the
              // extras below may replace it later in the same call.
              if(intent.getDataString() != null) {
                  checkIntent();
              }
              Intent intent1 = getIntent();
              imagePathFromLogin = intent1.getStringExtra("imgPath");
              fromActivity = intent1.getStringExtra("from");
              if(chkr) {
                  profileResideMenu.setImageResource(R.drawable.login_logo);
                  profileResideMenu.setEnabled(false);
              }else {
                  // A non-null image path with a "from" value other than "login" falls through to
                  // the saved picture. A missing "from" extra throws here and is caught below.
                  if (imagePathFromLogin != null && fromActivity.equals("login")) {
                      String profile_name1 = PreferenceHelper.getNAME_FOR_RESIDEMENU_UPLOAD(getApplicationContext());
                      if (!profile_name1.isEmpty()) {
                          nameResideMenu.setText(profile_name1);
                      }
                      saveImageFromImgPathUrl(imagePathFromLogin);

                  } else {
                      // This shows the saved picture (the last crop or download), if there is one. The
                      // name comes from the value stored after the last upload.
                      ContextWrapper cw1 = new ContextWrapper(GDMApplication._appContext);
                      File path = cw1.getExternalFilesDir("TempProfilePic");
                      if (path.exists()) {
                          File file = new File(path, "temp_photo.jpg");
                          if (file.exists()) {
                              Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                              profileResideMenu.setImageBitmap(myBitmap);
                          }
                      }
                      String profile_name = PreferenceHelper.getNAME_FOR_RESIDEMENU_UPLOAD(getApplicationContext());
                      if (!profile_name.isEmpty()) {
                          nameResideMenu.setText(profile_name);
                      }
                  }
              }

               // Each extra chooses a start fragment. A service URL is passed on to the browser,
               // while a decoder URL only opens the browser with no arguments.
               Bundle extras = getIntent().getExtras();
               String Url_frm_decoder = extras.getString("Url_frm_decoder");
               String Url_frm_service = extras.getString("Url_frm_service");
               String Url_frm_gcmIntentService = extras.getString("_frm_intent_serv");
              System.out.println("Test:"+Url_frm_gcmIntentService);

                if (Url_frm_service != null) {
                    android.support.v4.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    BrowserActivity browser2_ = new BrowserActivity();
                    Bundle bundle = new Bundle();
                    bundle.putString("Url_frm_service", Url_frm_service);
                    browser2_.setArguments(bundle);
                    fragmentTransaction.replace(R.id.content_frame, browser2_);
                    fragmentTransaction.commit();

                } else if (Url_frm_decoder != null) {

                    android.support.v4.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    BrowserActivity browser_ = new BrowserActivity();
                    fragmentTransaction.replace(R.id.content_frame, browser_);
                    fragmentTransaction.commit();

                }

            // This check is separate from the two above, so when the notification extra is present
            // its sender-list fragment is committed last and replaces any browser chosen before
            // it.
            if (Url_frm_gcmIntentService != null) {

                android.support.v4.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                SenderList_fragment sender = new SenderList_fragment();
                fragmentTransaction.replace(R.id.content_frame, sender);
                fragmentTransaction.commit();

            }

        }catch (NullPointerException e1){
            e1.getMessage();
        }

        // Retry does nothing when the login path is empty, so a stale retry button cannot start a
        // download with no URL.
        reside_menu_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!imagePathFromLogin.isEmpty()){
                    isFromRetry = true;
                    saveImageFromImgPathUrl(imagePathFromLogin);
                }
            }
        });

        // A disabled view gets no clicks, so the dialog opens only while the image is enabled,
        // which is never for skipped users and not while a download is running.
        profileResideMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddProfilePicDialog();
            }
        });


    }

    @Override
    protected void goHome() {
    }

    @Override
    protected ArrayList<MenuItem> getSlidingMenuItems() {
        // This order sets what the menu shows. onSideMenuClick matches by label text, not by
        // position, so reordering here needs no change there.
        ArrayList<MenuItem> menuItems = new ArrayList<MenuItem>();
        menuItems.add(new MenuItem(getString(R.string.first_menu_item),R.drawable.ic_residemenu_download));
        menuItems.add(new MenuItem(getString(R.string.first_menu_item7), R.drawable.ic_residemenu_recommend));
        menuItems.add(new MenuItem(getString(R.string.first_menu_item1), R.drawable.ic_residemenu_qr));
        menuItems.add(new MenuItem(getString(R.string.first_menu_item2), R.drawable.ic_residemenu_settings));
        menuItems.add(new MenuItem(getString(R.string.first_menu_item5), R.drawable.ic_residemenu_tellafriend));
        menuItems.add(new MenuItem(getString(R.string.first_menu_item4), R.drawable.ic_residemenu_about));


        return menuItems;
    }

    @Override
    protected void onSideMenuClick(MenuItem item) {
        // This first check is a separate if, not part of the else chain below. Because the labels
        // differ, only one branch runs for a given item.
        if (item.getLabel().equals(getString(R.string.first_menu_item))) {

            frag_val = 0;
            testFromDwnlod = true;

           android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();
            android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            Download_fragment dwn = new Download_fragment();
            fragmentTransaction.replace(R.id.content_frame, dwn);
            fragmentTransaction.commit();

        }

        if (item.getLabel().equals(getString(R.string.first_menu_item1))) {
            frag_val = 1;
            testFromdecoder = true;

            // Below Android M, permissions are granted at install, so the scanner opens directly.
            // From M on, the helper handles the request, and onRequestPermissionsResult calls it
            // again once the camera permission is granted.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();
                android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                DecoderActivity_fragment qr_scan = new DecoderActivity_fragment();
                fragmentTransaction.replace(R.id.content_frame, qr_scan);
                fragmentTransaction.commit();

            }else{
                pm.permission_camera(this,this,this);
            }

        } else if (item.getLabel().equals(getString(R.string.first_menu_item2))) {
            frag_val = 2;

            testFromSettings = true;

           android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();
            android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            DownloadSettings_fragment settings_frag = new DownloadSettings_fragment();
            fragmentTransaction.replace(R.id.content_frame, settings_frag);
            fragmentTransaction.commit();

        }
        else if (item.getLabel().equals(getString(R.string.first_menu_item4))) {
            frag_val = 4;
            testFromAbout = true;

           android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();
            android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            About_us_fragment abt_us = new About_us_fragment();
            fragmentTransaction.replace(R.id.content_frame, abt_us);
            fragmentTransaction.commit();

        }else if (item.getLabel().equals(getString(R.string.first_menu_item5))) {
            // No fragment changes for this item; only the share chooser opens over the current
            // screen.
            frag_val = 5;

            tellafriend();

        }else if (item.getLabel().equals(getString(R.string.first_menu_item7))) {
            frag_val = 7;
            testFromrecommend = true;

            // Skipped users see a dialog offering registration instead of the sender list, and
            // cancel simply closes it.
            boolean chkr = PreferenceHelper.getSKIP_FLAG_STATUS(this);
            if(chkr) {
                AlertDialog.Builder adb = new AlertDialog.Builder(this);
                adb.setMessage(R.string.skip_recommend_option);
                adb.setPositiveButton(R.string.options_register, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent reg = new Intent(getApplicationContext(), RegisterActivity.class);
                        startActivity(reg);
                        dialog.cancel();
                    }
                });

                adb.setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                adb.show();
            }else {

                android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();
                android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                SenderList_fragment recommend = new SenderList_fragment();
                fragmentTransaction.replace(R.id.content_frame, recommend);
                fragmentTransaction.commit();

            }


        }



    }

    //TELL A FRIEND

    public void tellafriend() {

        // The locale's display name must match this fixed string exactly. Every other locale gets
        // the English text, and both branches send plain text through a chooser titled with the
        // invit_fr string.
        if (languag.equalsIgnoreCase("中文 (中国)")) {
            Intent intentss = new Intent();
            intentss.setAction(Intent.ACTION_SEND);
            intentss.putExtra(Intent.EXTRA_TEXT, "检查出的Android先进的下载管理器为您的智能手机，从今天它下载  http://app.mi.com/detail/88476");
            intentss.setType("text/plain");
            String title = getResources().getString(R.string.invit_fr);
            Intent chooser = Intent.createChooser(intentss, title);
            startActivity(chooser);
        } else {
            Intent intentss = new Intent();
            intentss.setAction(Intent.ACTION_SEND);
            intentss.putExtra(Intent.EXTRA_TEXT, "Check out advanced Android Download manager for your smartphone.Download it today from https://play.google.com/store/apps/details?id=com.selnovia.download&hl=en");
            intentss.setType("text/plain");
            String title = getResources().getString(R.string.invit_fr);
            Intent chooser = Intent.createChooser(intentss, title);
            startActivity(chooser);
        }
    }
    //on_create Intent_fragment loading
    public void checkIntent() {
        // The browser fragment loads without arguments and replaces whatever the content frame
        // holds; onCreate calls this method only when the launch intent has data.
        android.support.v4.app.FragmentManager fragmentManager1 = getSupportFragmentManager();
        android.support.v4.app.FragmentTransaction fragmentTransaction1 = fragmentManager1.beginTransaction();
        BrowserActivity browser_1 = new BrowserActivity();
        fragmentTransaction1.replace(R.id.content_frame, browser_1);
        fragmentTransaction1.commit();

    }
    //fragment switcher callback methode_call
    @Override
    public void fragment_callback(int position) {

        Log.d("LOG", "hello " + position);
        System.out.println(position);
        // Positions 0 to 4 all go to the same browser load; any other position is ignored. For
        // example, position 3 opens the browser with pos_frm_main set to 3.
        if (position == 0) {
            Frg_bro_(position);

        }

        if (position == 1) {
            Frg_bro_(position);
        }
        if (position == 2) {
            Frg_bro_(position);
        }

        if (position == 3) {
            Frg_bro_(position);
        }

        if (position == 4) {
            Frg_bro_(position);
        }

    }

    /**
     * A fresh browser fragment is built on every call, and the position travels in its argument
     * bundle under "pos_frm_main".
     */
    public void Frg_bro_(int position) {

        android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();
        android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        BrowserActivity browser_ = new BrowserActivity();
        Bundle bundle = new Bundle();
        bundle.putInt("pos_frm_main", position);
        browser_.setArguments(bundle);
        fragmentTransaction.replace(R.id.content_frame, browser_);
        fragmentTransaction.commit();

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // For each granted request, the matching helper call runs again with the permission now in
        // place.
        if (requestCode == Permission_helper.PERMISSIONS_REQUEST_CAMERA &&
                        ContextCompat.checkSelfPermission(getApplicationContext(),Permission_helper.PERMISSIONS_CAMERA) == PackageManager.PERMISSION_GRANTED) {
            pm.permission_camera(this,this,this);
        }
        if (requestCode == Permission_helper.PERMISSIONS_REQUEST_READ_CONTACTS &&
                 ContextCompat.checkSelfPermission(getApplicationContext(),Permission_helper.PERMISSIONS_CONTACT) == PackageManager.PERMISSION_GRANTED) {
            pm.permission_contact(this,this);
        }
        // The else belongs only to the storage check, so super runs for every result except a
        // granted storage request. For example, a granted camera result calls permission_camera
        // and then also reaches super.
        if (requestCode == Permission_helper.PERMISSIONS_REQUEST_STORAGE &&
                        ContextCompat.checkSelfPermission(getApplicationContext(),Permission_helper.PERMISSIONS_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            pm.permission_Storage(this,this);
        }else {
            super.onRequestPermissionsResult( requestCode, permissions, grantResults );
        }
    }




    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The three checks below are independent ifs, so one back press can commit more than one
        // transaction; for example, a browser with no history goes to the download fragment, and
        // the flag check may then replace it again.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            // Inside the browser, back first steps through web history, and only when no history
            // is left does it leave for the download fragment.
            if(BrowserActivity.isFromBRowser && BrowserActivity.mCurrentView != null){
                if (BrowserActivity.mCurrentView.canGoBack()){
                    BrowserActivity.mCurrentView.goBack();
                }else {
                    BrowserActivity.isFromBRowser=false;
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    Download_fragment download = new Download_fragment();
                    fragmentTransaction.replace(R.id.content_frame, download);
                    fragmentTransaction.commit();
                }

            }

            // Leaving custom search returns to downloads with a slide animation and clears its
            // flag, so the next press is not caught here again.
            if(Custom_search.isFromCustomSearch){
                Custom_search.isFromCustomSearch = false;
                FragmentManager fragmentManager = getSupportFragmentManager();
                android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.trans_right_in,R.anim.trans_right_out);
                Download_fragment download = new Download_fragment();
                fragmentTransaction.replace(R.id.content_frame, download);
                fragmentTransaction.commit();
            }

            // When none of the settings, about, help, decoder or sender-list flags is set and the
            // download screen is showing, the press counts toward exit. Otherwise the press
            // returns to downloads and clears all five flags.
            if (!(DownloadSettings_fragment.isFromSettings) && !(About_us_fragment.isFromAboutUs) && !(Howtouse_gdm_fragment.isFromHelp) && !(DecoderActivity_fragment.isFromDecoder)&& !(SenderList_fragment.isFromsenderlist)) {
                if((Download_fragment.isFromDownload)){
                    Download_fragment.isFromDownload_exit = false;
                    this.exitBy2Click();
                }
            }
            else{

                 FragmentManager fragmentManager = getSupportFragmentManager();
                  android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                  Download_fragment download = new Download_fragment();
                  fragmentTransaction.replace(R.id.content_frame, download);
                  fragmentTransaction.commit();
                  DownloadSettings_fragment.isFromSettings = false;
                    DecoderActivity_fragment.isFromDecoder = false;
                    About_us_fragment.isFromAboutUs = false;
                    Howtouse_gdm_fragment.isFromHelp = false;
                    SenderList_fragment.isFromsenderlist = false;

            }
        }

        // False is returned for every key, including back.
        return false;
    }




    /**
     * EXIT APPLICATION DOUBLE CLICK
     */
    private void exitBy2Click() {

        // The first press shows a toast and starts a two-second timer that clears the flag on the
        // timer's own thread. For example, presses at 0 s and 1.5 s send the task to the
        // background, while presses at 0 s and 2.5 s show the toast twice.
        if (!isExit) {
            isExit = true;
            Toast.makeText(this, "Press again to exit the program ", Toast.LENGTH_SHORT).show();
            Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false; // ready to exit
                }
            }, 2000);
        } else {
            // The task moves to the background; the activity is not finished, so it comes back in
            // its current state.
            this.moveTaskToBack(true);

        }

    }//EXIT APPLICATION DOUBLE CLICK END







    @Override
    public void showActionBar() {

    }

    @Override
    public void hideActionBar() {

    }

    public void asset_manager_set(){
        assetManager = getAssets();

        try {
            // Only the entries listed at the top level of the assets are copied; each one goes to
            // Android/.temp on external storage, and a copy left by an earlier run is overwritten.
            String st[] = assetManager.list("");

            for (int i = 0; i < st.length; i++){
                String filename = st[i];
                inputStream =  assetManager.open(filename);

                File dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Android" + File.separator + ".temp");

                File file = new File(Environment.getExternalStorageDirectory() + File.separator +  "Android" + File.separator + ".temp" + File.separator + filename);
                // mkdir creates only the last directory, so this works when the Android folder
                // already exists on external storage.
                if (!dir.exists()) {
                    dir.mkdir();
                }
                outputStream = new FileOutputStream(file);

                byte[] buffer = new byte[8129];
                int read;
                while ((read = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, read);
                }
                inputStream.close();

                inputStream = null;
                outputStream.close();
                outputStream = null;

            }

        } catch (IOException e) {
            System.out.println("" + e.getMessage());
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                System.out.println("" + e.getMessage());
            }
            inputStream = null;
            outputStream = null;
        }
    }




  public void saveImageFromImgPathUrl(String path){

       // On a retry, the button is hidden at once, so it cannot be pressed again while the
       // download runs.
       if(isFromRetry){
          reside_menu_retry.setVisibility(View.INVISIBLE);
           isFromRetry=false;
       }
        // The profile image stays disabled until a download has been saved and decoded. Any
        // error hides the spinner and shows retry.
        profile_pgbrdownload.setVisibility(View.VISIBLE);
        profileResideMenu.setEnabled(false);
        ImageLoader imageLoader = GDMApplication.getInstance().getImageLoader();
        // Volley's ImageLoader first calls onResponse immediately with a null bitmap when the
        // image is not cached and then calls it again once the download ends, so the null check
        // below skips that first call.
        imageLoader.get(path, new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                profile_pgbrdownload.setVisibility(View.INVISIBLE);
                Toast.makeText(GDMApplication._appContext, "Failed to download profile image, Please retry.", Toast.LENGTH_LONG).show();
                reside_menu_retry.setVisibility(View.VISIBLE);
                profileResideMenu.setEnabled(false);

            }
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null) {
                    ContextWrapper cw = new ContextWrapper(GDMApplication._appContext);
                    File path = cw.getExternalFilesDir("TempProfilePic");
                    Bitmap bb = response.getBitmap();
                    if (!path.exists()) {
                        try {
                            path.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        path.mkdir();
                    }
                    // The downloaded bitmap is written as JPEG at quality 100. An older file is
                    // deleted first, so the saved file always holds the latest download.
                    File file = new File(path, "temp_photo.jpg");
                    if (!file.exists()) {
                        try {
                            FileOutputStream out = new FileOutputStream(file);
                            bb.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            out.flush();
                            out.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    else{
                        if (file.exists()) {
                            file.delete();
                            try {
                                FileOutputStream out = new FileOutputStream(file);
                                bb.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                out.flush();
                                out.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // The image is decoded again from the saved file, so the menu shows what
                    // onCreate will later load. Hiding the spinner and enabling the image happen
                    // only here.
                    ContextWrapper cw1 = new ContextWrapper(GDMApplication._appContext);
                    File path1 = cw1.getExternalFilesDir("TempProfilePic");
                    if(path.exists()){
                        File file1 = new File(path1, "temp_photo.jpg");
                        if(file.exists()) {
                            Bitmap myBitmap1 = BitmapFactory.decodeFile(file1.getAbsolutePath());
                            profile_pgbrdownload.setVisibility(View.INVISIBLE);
                            profileResideMenu.setImageBitmap(myBitmap1);
                            profileResideMenu.setEnabled(true);
                        }
                    }
                }
            }
        });


    }




    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);


       // An OK result carries the cropped file under "image-path". Any result other than OK or
       // cancelled shows the "error_msg" extra, and a cancel does nothing.
       if (requestCode == REQUEST_CODE_UPDATE_PIC) {
           if (resultCode == RESULT_OK) {
               String imagePath = result.getStringExtra("image-path");

               showCroppedImage(imagePath);    //showing profilePic Image
           } else if (resultCode != RESULT_CANCELED) {
               String errorMsg = result.getStringExtra("error_msg");
               Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
           }

       }

    }



    private void showCroppedImage(String mImagePath) {

        if (mImagePath != null) {
            // The bitmap is read back from the image view into bmFromImageView, which the upload
            // request compresses when it builds its parameters. A null path skips both the display
            // and the upload.
            bitmap = BitmapFactory.decodeFile(mImagePath);
            profileResideMenu.setImageBitmap(bitmap);
            bmFromImageView = ((BitmapDrawable) profileResideMenu.getDrawable()).getBitmap();
            uploadImage();
        }
    }










    /**
     * Compresses to JPEG at quality 70 and encodes the bytes with Base64.DEFAULT, which inserts a
     * line break every 76 characters.
     */
    public String getStringImage(Bitmap bmp) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 70, baos);
        byte[] imageBytes = baos.toByteArray();
        String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        return encodedImage;
    }



    /**
     * The dialog uses the platform fragment manager, not the support one, and sends its choice
     * back to this activity through onPicModeSelected.
     */
    public void showAddProfilePicDialog() {
        PicModeSelectDialogFragment dialogFragment = new PicModeSelectDialogFragment();
        dialogFragment.setiPicModeSelectListener(this);
        dialogFragment.show(getFragmentManager(), "picModeSelector");
    }


    private void actionProfilePic(String action) {

        Intent intent = new Intent(this, ImageCropActivity.class);
        intent.putExtra("ACTION", action);
        startActivityForResult(intent, REQUEST_CODE_UPDATE_PIC);
    }



    @Override
    public void onPicModeSelected(String mode) {
        // Only "Camera", in any case, chooses the camera action; every other mode string opens the
        // gallery.
        actionProfilePic(mode.equalsIgnoreCase("Camera") ? "action-camera" : "action-gallery");

    }


   /**
    * Sends the picture and the stored name and number as a form POST. On success, the name, number
    * and three image paths from the reply replace the stored ones, which the next onCreate shows.
    */
   public void uploadImage() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://imageservice.example/urlshare/mobenimagesend.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println("Response From ImageUpload: " + response);
                        try {
                            // All five keys are read before anything is stored. If any key is
                            // missing, the JSONException leaves every stored preference as it was,
                            // and the user is told.
                            JSONObject imageUploadResponse = new JSONObject(response.toString());
                            String imagePath = imageUploadResponse.getString("imgpath");
                            String name = imageUploadResponse.getString("name");
                            String number = imageUploadResponse.getString("phnumber");
                            String  imagePathThumb= imageUploadResponse.getString("imgpathThumb");
                            String  imagePathThumbNot = imageUploadResponse.getString("imgpathThumbNot");
                            PreferenceHelper.setNAME_FOR_RESIDEMENU_UPLOAD(getApplicationContext(), name);
                            PreferenceHelper.setNUMBER_FOR_RESIDEMENU_UPLOAD(getApplicationContext(), number);
                            PreferenceHelper.setUSER_IMAGE(getApplicationContext(), imagePath);
                            PreferenceHelper.setUSER_IMAGE_THUMB(getApplicationContext(),imagePathThumb);
                            PreferenceHelper.setUSER_IMAGE_THUMB_NOT(getApplicationContext(),imagePathThumbNot);



                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(GDMApplication._appContext, R.string.Unexpectederroroccurred, Toast.LENGTH_LONG).show();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Only timeout and no-connection errors are reported; every other upload
                        // error fails without a message.
                        if (volleyError instanceof TimeoutError || volleyError instanceof NoConnectionError) {
                            Toast.makeText(GDMApplication._appContext, "error network timeout", Toast.LENGTH_LONG).show();
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams when it builds the request body, so the image, name and
                // number are read at send time, not when uploadImage runs.
                String image = getStringImage(bmFromImageView);
                String _name = PreferenceHelper.getNAME_FOR_RESIDEMENU_UPLOAD(getApplicationContext());
                String _number = PreferenceHelper.getNUMBER_FOR_RESIDEMENU_UPLOAD(getApplicationContext());

                //Creating parameters
                Map<String, String> params = new Hashtable<String, String>();

                //Adding parameters
                params.put("image", image);
                params.put("name",_name);
                params.put("number",_number);

                //returning parameters
                return params;
            }
        };

        // Default timeout, retry count and backoff apply, so a slow server can receive the same
        // upload more than once.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The upload goes on the application's one request queue.
        GDMApplication.getInstance().addToRequestQueue(stringRequest, TAG);

    }



}
