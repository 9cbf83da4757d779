/*
 * Plain stand-in for the Facebook Audience Network Ad interface (an ad service, not served here).
 * The app only passes it around in AdListener callbacks.
 */
package com.facebook.ads;

public interface Ad {
}
