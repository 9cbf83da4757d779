/*
 * Treats null or a zero-length string as empty; a string of spaces is not empty.
 */
package com.telnolin.android.gdm.utils;

public class TextUtils {

    public static boolean isEmpty(String str) {
        return str == null
                || str.equals("");
    }

}
