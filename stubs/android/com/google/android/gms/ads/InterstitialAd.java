/*
 * Plain stand-in for Google Mobile Ads' InterstitialAd (an ad service, not served here).
 * loadAd reaches no network, so no ad is ever ready, and show() only logs that, as the real one
 * does when called before an ad has loaded.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class InterstitialAd {

    private static final String TAG = "InterstitialAd";

    private String mAdUnitId;

    public InterstitialAd(Context context) {
        // Nothing is ever loaded, so the context is not kept.
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void loadAd(AdRequest adRequest) {
        Log.d(TAG, "no ad network in this build: nothing loaded for " + mAdUnitId);
    }

    public void show() {
        Log.w(TAG, "the interstitial has not loaded; nothing to show");
    }
}
