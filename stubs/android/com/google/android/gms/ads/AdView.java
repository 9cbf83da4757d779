/*
 * Plain stand-in for Google Mobile Ads' banner AdView (an ad service, not served here).
 * A view for layouts that needs only android: attributes. loadAd reaches no network: there is no
 * ad to show, so the banner stays empty, as a real banner does when there is no fill.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void loadAd(AdRequest adRequest) {
        Log.d("AdView", "no ad network in this build: the banner stays empty");
    }

    public void destroy() {
        // Nothing was loaded, so there is nothing to release.
    }
}
