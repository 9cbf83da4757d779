/*
 * Callback contract that receives a second size and a total as longs.
 */
package com.telnolin.android.gdm.callbacks;

public interface Second_filesize_finder_Callbacks {
    void getsecondFilesize(long size, long total);
}
