/*
 * Plain stand-in for the Facebook Audience Network AdError (an ad service, not served here).
 * The only error this build gives is "no fill": no ad network is reached.
 */
package com.facebook.ads;

public class AdError {

    public static final AdError NO_FILL = new AdError(1001, "No fill");

    private final int mErrorCode;
    private final String mErrorMessage;

    public AdError(int errorCode, String errorMessage) {
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return mErrorCode + ": " + mErrorMessage;
    }
}
