/*
 * Holds compile-time constants; because they are static final primitives, their values are inlined
 * into the code that reads them, so changing one needs that code recompiled.
 */
package com.telnolin.android.gdm.utils;

public final class BuildConfig101 {
    public static final boolean DEBUG = true;
    public static final boolean HTTP_LENIENT = false;
    public static final long DOWNLOAD_MIN_PROGRESS_TIME = 0;
    public static final int DOWNLOAD_MIN_PROGRESS_STEP = 0;
    public static final boolean PROCESS_NON_SEPARATE = false;
}
