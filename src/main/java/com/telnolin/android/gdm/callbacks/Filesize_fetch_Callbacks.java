/*
 * Callback contract that receives a fetched count and a total as longs.
 */
package com.telnolin.android.gdm.callbacks;

public interface Filesize_fetch_Callbacks {
    void getFilefetchsize(long totalFetched, long total);
}
