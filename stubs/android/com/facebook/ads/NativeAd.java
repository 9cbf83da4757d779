/*
 * Plain stand-in for the Facebook Audience Network NativeAd (an ad service, not served here).
 * loadAd reaches no network: like a real load without fill, it reports AdError.NO_FILL to the
 * listener's onError, later on the main thread.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NativeAd implements Ad {

    private AdListener mAdListener;

    public NativeAd(Context context, String placementId) {
        // Nothing is fetched, so neither the context nor the placement id is kept.
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd() {
        final AdListener listener = mAdListener;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(NativeAd.this, AdError.NO_FILL);
            }
        });
    }
}
