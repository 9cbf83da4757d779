/*
 * Plain stand-in for the Facebook Audience Network NativeAdViewAttributes (an ad service, not
 * served here): the colours NativeAdView.render uses, set with chained setters.
 */
package com.facebook.ads;

public class NativeAdViewAttributes {

    int backgroundColor = 0xFFFFFFFF;
    int titleTextColor = 0xFF000000;
    int buttonTextColor = 0xFFFFFFFF;
    int buttonColor = 0xFF4267B2;

    public NativeAdViewAttributes setBackgroundColor(int color) {
        backgroundColor = color;
        return this;
    }

    public NativeAdViewAttributes setTitleTextColor(int color) {
        titleTextColor = color;
        return this;
    }

    public NativeAdViewAttributes setButtonTextColor(int color) {
        buttonTextColor = color;
        return this;
    }

    public NativeAdViewAttributes setButtonColor(int color) {
        buttonColor = color;
        return this;
    }
}
