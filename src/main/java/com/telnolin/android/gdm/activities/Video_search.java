/*
 * Shows a JavaScript-enabled WebView for video searches in which links are not followed: each
 * clicked URL is put on the clipboard and ClipBoardDownloadActivity is opened. Views are kept in
 * static fields, the search field lives in Custom_search, and a page saved in
 * Custom_search.webViewBundle is restored when a network is available. Each view creation loads a
 * new interstitial and banner ad.
 */
package com.telnolin.android.gdm.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selnovia.download.R;
import com.telnolin.android.gdm.residingmenu.BaseActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class Video_search extends Fragment {
    /**
     * These views are static, so each onCreateView overwrites them with the newest inflated
     * layout, and the web client always updates that layout.
     */
    static LinearLayout video_search_linear;
    static ImageView search_button_videosearch;
    public String string5;
    AdView adView;
    InterstitialAd interstitialAd;
    View rootview;
    static WebView wv_viedo_search;
    public static ClipboardManager clipBoard;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.video_search,container,false);
        search_button_videosearch = (ImageView) rootview.findViewById(R.id.imageview_videosearch);
        video_search_linear = (LinearLayout) rootview.findViewById(R.id.videosearch_linear);
        wv_viedo_search = (WebView) rootview.findViewById(R.id.webView_videosearch);
        wv_viedo_search.getSettings().setJavaScriptEnabled(true);
        wv_viedo_search.setWebViewClient(new MyWebViewClient());
        search_button_videosearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button does not search by itself; it moves focus to the Custom_search field
                // and asks for the soft keyboard.
                Custom_search.search.requestFocus();
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(Custom_search.search, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        load_ad(rootview);
        // With no saved state the page stays as laid out. Saved state is restored only when
        // online; otherwise the search button is shown in place of the page.
        if (Custom_search.webViewBundle != null) {
            if (isNetworkAvailable(getActivity()))
                wv_viedo_search.restoreState(Custom_search.webViewBundle);
            else
                search_button_videosearch.setVisibility(View.VISIBLE);
        }
        return  rootview;
    }

    @Override
    public void onDestroyView() {
        // Each view creation makes a new banner, so each goes with its view.
        adView.destroy();
        super.onDestroyView();
    }

    /**
     * One AdRequest is built and reused for both the interstitial and the banner in the given root
     * view.
     */
    public void load_ad(View rootView){
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        adView = (AdView) rootView.findViewById(R.id.adView_videosearch);
        adView.loadAd(adRequest);
    }


    /**
     * Shows the loading state and hands clicked links to the clipboard download screen.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // A page load shows the loading container and the web view and hides the search
            // button.
            video_search_linear.setVisibility(View.VISIBLE);
            wv_viedo_search.setVisibility(View.VISIBLE);
            search_button_videosearch.setVisibility(View.GONE);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Only the loading container is hidden, so the web view stays visible after the load.
            video_search_linear.setVisibility(View.GONE);

            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from navigating. Instead the URL is placed on the
            // primary clip as plain text, with the manager kept in BaseActivity.clipboard, before
            // ClipBoardDownloadActivity is started.
            Log.d("URL", url);
            BaseActivity.clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("label", Uri.parse(url).toString());
            BaseActivity.clipboard.setPrimaryClip(clip);
            Intent intent = new Intent(getActivity(), ClipBoardDownloadActivity.class);
            startActivity(intent);
            return true;
        }

    }
    /**
     * Requires a fully connected active network, so a network that is still connecting counts as
     * unavailable.
     */
    public boolean isNetworkAvailable(Context activity) {
        ConnectivityManager cm = (ConnectivityManager) activity
                .getSystemService(activity.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null
                && cm.getActiveNetworkInfo().isConnected();
    }
}
