package com.telnolin.android.gdm.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state helpers. The status strings are constants, so callers may compare them with ==.
 */
public class NetworkUtils {

    public static final String WIFI_ENABLED = "WiFi enabled";
    public static final String MOBILE_DATA_ENABLED = "Mobile data enabled";
    public static final String NOT_CONNECTED = "Not connected to Internet";

    /**
     * "WiFi enabled" or "Mobile data enabled" for a connected network of that kind, otherwise
     * "Not connected to Internet".
     */
    public static String getConnectivityStatusString(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                return WIFI_ENABLED;
            }
            if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                return MOBILE_DATA_ENABLED;
            }
        }
        return NOT_CONNECTED;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * The part after the last '/'. For example "http://host/a/song.mp3" gives "song.mp3".
     */
    public static String getFileNameFromUrl(String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }
}
