package com.telnolin.android.gdm.utils;

import android.os.Environment;

/**
 * FILE_ROOT is the download folder. Filelocation_Fragment assigns the folder the user picks.
 */
public class StorageUtils {

    public static String FILE_ROOT = Environment.getExternalStorageDirectory() + "/GDM";
}
