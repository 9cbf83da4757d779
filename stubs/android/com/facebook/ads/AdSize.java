/*
 * Plain stand-in for the Facebook Audience Network AdSize (an ad service, not served here).
 * Only the size the app uses: a full-width banner 90 dp high.
 */
package com.facebook.ads;

public final class AdSize {

    public static final AdSize BANNER_HEIGHT_90 = new AdSize();

    private AdSize() {
    }
}
