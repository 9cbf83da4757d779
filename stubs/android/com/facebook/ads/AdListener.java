/*
 * Plain stand-in for the Facebook Audience Network AdListener (an ad service, not served here).
 */
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
