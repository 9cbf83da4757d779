/*
 * Plain stand-in for Google Mobile Ads' AdRequest (an ad service, not served here).
 * Only what the app calls: new AdRequest.Builder().build().
 */
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
