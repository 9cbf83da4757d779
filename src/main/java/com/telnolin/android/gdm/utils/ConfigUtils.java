package com.telnolin.android.gdm.utils;

/**
 * Declared as a field type in ClipBoardDownloadActivity; nothing creates or uses it.
 */
public class ConfigUtils {
}
