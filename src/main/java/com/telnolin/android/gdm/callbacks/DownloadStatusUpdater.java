/*
 * Callback contract that hands a download library task to its implementer.
 */
package com.telnolin.android.gdm.callbacks;

import com.liulishuo.filedownloader.BaseDownloadTask;

public interface DownloadStatusUpdater {

    void update(BaseDownloadTask task);
}
