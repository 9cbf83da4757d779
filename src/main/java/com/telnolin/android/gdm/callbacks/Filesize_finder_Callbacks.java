/*
 * Callback contract that receives a size and a total as long values.
 */
package com.telnolin.android.gdm.callbacks;

public interface Filesize_finder_Callbacks {
    void getFilesize(long size, long total);
}
