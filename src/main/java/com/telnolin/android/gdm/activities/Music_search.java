/*
 * Runs a music search in a bundled HTML page inside a WebView and lists results in a RecyclerView.
 * The page calls sendToAndroid on the "musicsearch" bridge with a status string or a JSON batch;
 * IJavascriptHandler moves each call to the UI thread, appends parsed rows to musicList, refreshes
 * mAdapter and toggles the progress and empty-state views. Views, list and adapter are static, so
 * each new view replaces them for every instance. init_views must run before the adapter is built,
 * since it creates the list the adapter shows. MyBrowser keeps bundled pages inside the WebView.
 */
package com.telnolin.android.gdm.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnovia.download.R;
import com.telnolin.android.gdm.adapters.MusicAdapter;
import com.telnolin.android.gdm.domain.Music;
import com.telnolin.android.gdm.residingmenu.MainActivity_Residing_Menu;
import com.telnolin.android.gdm.widgets.DividerItemDecoration;
import com.telnolin.android.gdm.widgets.ProgressWheel;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Music_search extends Fragment {

    //Object Initialisations
    View rootview;
    static WebView wv_search;
    public static boolean isFrommusic=false;
    AdView adView;

    public static ImageView search_button;
    static ImageView txt_no_list_info;
    public static RecyclerView recyclerView;
    ArrayList<Music> list;
    private final int REQ_CODE_SPEECH_INPUT = 100;
    static ProgressWheel music_search_pgbrdownload;
    static TextView music_progress_text;
    /**
     * Hold the values of the last parsed result; only filename and url are copied into each Music
     * row.
     */
    public String url,fileName,size,format;
    static MusicAdapter mAdapter ;
    static List<Music> musicList;
    Bundle webViewBundle_music;
    InterstitialAd interstitialAd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.music_search, container, false);
        init_views(rootview,savedInstanceState);
        isFrommusic=true;


        // Built after init_views so it wraps the list just created there; the bridge later adds to
        // that same list and notifies this adapter.
        mAdapter = new MusicAdapter(musicList);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        return rootview;
    }

    public void init_views(View rootView,Bundle b) {
        music_progress_text=(TextView)rootView.findViewById(R.id.music_progress_text);
        txt_no_list_info=(ImageView)rootView.findViewById(R.id.txt_no_list_info);
        wv_search = (WebView) rootView.findViewById(R.id.webView1);
        // The bundled page holds the search logic and reports results through the bridge added
        // below.
        wv_search.loadUrl("file:///android_asset/test/index.html");
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_musicsearch);
        search_button = (ImageView) rootView.findViewById(R.id.imageview_musicsearch);
        music_search_pgbrdownload = (ProgressWheel) rootView.findViewById(R.id.music_search_pgbrdownload);
        musicList= new ArrayList<>();
        wv_search.setWebViewClient(new MyBrowser());
        WebSettings webSettings = wv_search.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // Exposes the handler to page script as the object musicsearch; only its
        // @JavascriptInterface method sendToAndroid is callable from there.
        wv_search.addJavascriptInterface(new IJavascriptHandler(getActivity(), wv_search), "musicsearch");
        getActivity().overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        load_ad(rootView);




        search_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The search field belongs to Custom_search, which must have created it before
                // this button is tapped; the tap focuses it and asks for the soft keyboard.
                Custom_search.search.requestFocus();
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(Custom_search.search, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            // Translucent status bar when Kitkat.
            Window w = getActivity().getWindow();
            // KitKat is API 19; on it and later the status bar lets this window's content show
            // through.
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Respond to the action bar's Up/Home button
            case android.R.id.home:

                // ICE_CREAM_SANDWICH_MR1 is API 15, so this means API 16 or later, where
                // getParentActivityIntent() exists; with no declared parent it acts as Back, else
                // it navigates up.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                {
                    if(getActivity().getParentActivityIntent() == null)
                        getActivity().onBackPressed();
                    else
                        NavUtils.navigateUpFromSameTask(getActivity());

                }
                else
                {
                    // Older versions start the main menu activity with its task cleared first, so
                    // it begins a fresh stack.
                    Intent parentIntent = new Intent(getActivity(), MainActivity_Residing_Menu.class);
                    parentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(parentIntent);
                }

                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    public void load_ad(View rootview)
    {
        // One request serves both ads; the interstitial is only loaded here, while the banner in
        // the layout is filled directly.
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        adView = (AdView)rootview.findViewById(R.id.adView_musicsearch);
        adView.loadAd(adRequest);

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing true also drops cached files on disk, not just memory; wv_search is static, so
        // this acts on the WebView of the most recently created view.
        wv_search.clearCache(true);
        wv_search.clearHistory();

    }

    @Override
    public void onDestroyView() {
        // Each view creation makes a new banner, so each goes with its view.
        adView.destroy();
        super.onDestroyView();
    }



    /**
     * Bridge object whose annotated method the page calls; it keeps the activity to post work back
     * to the UI thread.
     */
    final class IJavascriptHandler {


        private Activity activity = null;
        private WebView webView = null;
        public IJavascriptHandler(Activity activity, WebView webView) {

            this.activity = activity;

            this.webView = webView;

        }


        @JavascriptInterface
        public void sendToAndroid(final String json) {

            // Bridge calls arrive on a WebView background thread, so all view and list changes are
            // posted to the UI thread below.
            Log.v("jsresponse", "Response from js: " + json);

            this.activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Status strings match case-insensitively: "NO DATA PLEASE TRY AGAIN" shows
                    // the empty-state image and hides progress and the search button, "NO DATA"
                    // changes nothing, "NEW SEARCH" empties the list; any other text is parsed as
                    // a results batch.
                    if(json.equalsIgnoreCase("NO DATA PLEASE TRY AGAIN")){
                        music_search_pgbrdownload.setVisibility(View.GONE);
                        music_progress_text.setVisibility(View.GONE);
                        search_button.setVisibility(View.GONE);
                        txt_no_list_info.setVisibility(View.VISIBLE);
                    }
                    else {
                        if(!json.equalsIgnoreCase("NO DATA")) {
                            if(json.equalsIgnoreCase("NEW SEARCH"))
                            {
                                // Batches otherwise append, so this clear is what lets a new
                                // search start from an empty list.
                                musicList.clear();
                                mAdapter.notifyDataSetChanged();
                            }
                            else {
                                try {
                                    JSONObject jo;
                                    // Example: {"results":[{"url":"u","filename":"a","size":"3
                                    // MB","format":"mp3"}]} adds one row titled "a" with url "u".
                                    // Each object needs all four keys; a missing one throws and
                                    // stops the loop with earlier rows kept.
                                    JSONObject jsonobject = new JSONObject(json);
                                    JSONArray jsArray = jsonobject.getJSONArray("results");

                                    for (int i = 0; i < jsArray.length(); i++) {
                                        jo = (JSONObject) jsArray.get(i);
                                        Music music = new Music();
                                        url = jo.getString("url");
                                        fileName = jo.getString("filename");
                                        size = jo.getString("size");
                                        format = jo.getString("format");
                                        music.setTitle(fileName);
                                        music.seturl(url);

                                        musicList.add(music);
                                    }
                                    mAdapter.notifyDataSetChanged();

                                    // A parsed batch hides the progress views but leaves the
                                    // empty-state image as it was.
                                    music_search_pgbrdownload.setVisibility(View.GONE);
                                    music_progress_text.setVisibility(View.GONE);

                                } catch (JSONException e) {
                                    // A parse error ends the wait: rows added before it are shown,
                                    // and with none the empty-state image is.
                                    e.getMessage();
                                    mAdapter.notifyDataSetChanged();
                                    music_search_pgbrdownload.setVisibility(View.GONE);
                                    music_progress_text.setVisibility(View.GONE);
                                    txt_no_list_info.setVisibility(musicList.isEmpty() ? View.VISIBLE : View.GONE);
                                }
                            }
                        }
                    }
                }
            });
        }
    }




    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links inside bundled assets with no ".." load in this WebView; anything else,
            // including other file paths, goes to an outside app through ACTION_VIEW.
            Uri uri = Uri.parse(url);
            String path = uri.getPath();
            if ("file".equalsIgnoreCase(uri.getScheme()) && path != null
                    && path.startsWith("/android_asset/") && !path.contains("..")) {
                view.loadUrl(url);
                return true;
            }
            try {
                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException e) {
                Log.v("jsresponse", "No activity for " + url);
            }
            // Returning true in both branches stops the WebView from loading the link itself; with
            // no app to handle it the link is only logged.
            return true;
        }
    }




}
