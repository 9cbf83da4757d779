/*
 * Plain stand-in for the Facebook Audience Network banner AdView (an ad service, not served here).
 * loadAd reaches no network: there is no fill and the app sets no listener on the banner, so the
 * view stays empty.
 */
package com.facebook.ads;

import android.content.Context;
import android.util.Log;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad {

    private final String mPlacementId;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        mPlacementId = placementId;
    }

    public void loadAd() {
        Log.d("AdView", "no ad network in this build: no fill for " + mPlacementId);
    }

    public void destroy() {
        // Nothing was loaded, so there is nothing to release.
    }
}
