/*
 * Help screen as a fragment: onCreateView sets the toolbar as the host's action bar with an Up
 * arrow, wires five video rows and one setup row to ACTION_VIEW intents, and starts a native ad
 * load. The ad arrives later through the AdListener callbacks, and onAdLoaded renders it into the
 * activity's template container. It also sets the static isFromHelp flag and clears
 * Custom_search.isFromCustomSearch, which other classes can read. The Up button goes to a parent
 * activity or the main menu.
 */
package com.telnolin.android.gdm.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdViewAttributes;
import com.selnovia.download.R;
import com.telnolin.android.gdm.residingmenu.MainActivity_Residing_Menu;

public class Howtouse_gdm_fragment extends Fragment implements AdListener, View.OnClickListener

{

    RelativeLayout video1, video2, video3,video4,video5,setupfile;
    private NativeAd nativeAd;
    Toolbar toolbar;
    /**
     * Static, so it is shared by all instances; set true on each view creation and not reset in
     * this class.
     */
    public static boolean isFromHelp=false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.howtouse, container, false);

        init_Views(rootview);
        native_ad();
        isFromHelp=true;
        Custom_search.isFromCustomSearch=false;

        return rootview;
    }

    /**
     * The host must be an AppCompatActivity, or the casts throw ClassCastException;
     * getSupportActionBar() is non-null here because the toolbar was just set.
     */
    public void init_Views(View root_View) {
        toolbar = (Toolbar) root_View.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        setupfile = (RelativeLayout) root_View.findViewById(R.id.layout_setup);
        video1 = (RelativeLayout) root_View.findViewById(R.id.layout_videos1);
        video2 = (RelativeLayout) root_View.findViewById(R.id.layout_videos2);
        video3 = (RelativeLayout) root_View.findViewById(R.id.layout_videos3);
        video4 = (RelativeLayout) root_View.findViewById(R.id.layout_videos4);
        video5 = (RelativeLayout) root_View.findViewById(R.id.layout_videos5);

        setupfile.setOnClickListener(this);
        video1.setOnClickListener(this);
        video2.setOnClickListener(this);
        video3.setOnClickListener(this);
        video4.setOnClickListener(this);
        video5.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Each row's id picks its link; the setup row opens an .exe installer download rather than
        // a video.
        if (v.getId() == R.id.layout_videos1) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/4BrVo4424W8"));
            startActivity(i);
        } else if (v.getId() == R.id.layout_videos2) {
            Intent ii = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=TcIYGIFVsSA"));
            startActivity(ii);
        } else if (v.getId() == R.id.layout_videos3) {
            Intent iii = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=XjXXDjeseeQ"));
            startActivity(iii);
        } else if (v.getId() == R.id.layout_videos4) {
            Intent iiii = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=2b7cBSVhOlY"));
            startActivity(iiii);
        } else if (v.getId() == R.id.layout_videos5) {
            Intent iiiii = new Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/FIws_W7O67M"));
            startActivity(iiiii);
        } else if (v.getId() == R.id.layout_setup) {
            Intent iiiii = new Intent(Intent.ACTION_VIEW, Uri.parse("http://setup-host.example/download/G-DM.exe"));
            startActivity(iiiii);
        }
    }

    public void native_ad(){

        // Loading is asynchronous; this fragment is the listener, so the result comes back to
        // onAdLoaded or onError.
        nativeAd = new NativeAd(getActivity(), "YOUR_FB_PLACEMENT_ID");
        nativeAd.setAdListener(this);
        nativeAd.loadAd();

    }

    @Override
    public void onAdClicked(Ad arg0) {
    }

    @Override
    public void onAdLoaded(Ad arg0) {
        // The ad can arrive after the user left this screen; then there is nowhere to show it.
        if (getActivity() == null) {
            return;
        }

        NativeAdViewAttributes viewAttributes = new NativeAdViewAttributes()
                .setBackgroundColor(Color.parseColor("#ffffff"))
                .setTitleTextColor(Color.parseColor("#3498db"))
                .setButtonTextColor(Color.parseColor("#FFFFFF"))
                .setButtonColor(Color.parseColor("#3498db"));

        // HEIGHT_120 selects the SDK's fixed-height template, styled with the attributes above.
        View adView = NativeAdView.render(getActivity(), nativeAd, NativeAdView.Type.HEIGHT_120, viewAttributes);

        // The container is looked up in the whole activity, not this fragment's view; each
        // successful load appends one more ad view to it.
        LinearLayout templateContainer = (LinearLayout) getActivity().findViewById(R.id.template_container);
        templateContainer.addView(adView);
    }

    /**
     * Failures are ignored, leaving the container without an ad.
     */
    @Override
    public void onError(Ad arg0, AdError arg1) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs once the activity exists; getView() is the layout returned by onCreateView, and its
        // window token is used to hide any open soft keyboard.
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // Respond to the action bar's Up/Home button
            case android.R.id.home:

                // ICE_CREAM_SANDWICH_MR1 is API 15, so the test means API 16 or later, where
                // getParentActivityIntent() exists; the second comparison adds nothing to the
                // first.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                {
                    // With no declared parent this acts as Back; otherwise it navigates up to the
                    // declared parent.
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

                // Home is consumed here; any other item goes to the superclass.
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
