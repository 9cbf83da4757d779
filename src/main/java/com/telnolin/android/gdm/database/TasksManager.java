package com.telnolin.android.gdm.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.liulishuo.filedownloader.FileDownloadConnectListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader1.demo.TasksManagerDemoActivity;
import com.telnolin.android.gdm.activities.ClipBoardDownloadActivity;
import com.telnolin.android.gdm.application.GDMApplication;
import com.telnolin.android.gdm.domain.TasksManagerModel;
import com.telnolin.android.gdm.reciever.AlarmReciever;
import com.telnolin.android.gdm.utils.StorageUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Holds the list of downloads shown in the Downloading tab (the rows with status 'N') and joins
 * it to FileDownloader.
 */
public class TasksManager {

    /**
     * The Downloading tab's tasks. Filled from the database when the manager is first used; new
     * tasks are appended by initDemo, and finished or deleted ones are removed by the list.
     */
    public static List<TasksManagerModel> modelList;

    private final TasksManagerDBController dbController;
    private WeakReference<TasksManagerDemoActivity> activityWeakReference;
    private FileDownloadConnectListener listener;

    private final static class HolderClass {
        private final static TasksManager INSTANCE = new TasksManager();
    }

    public static TasksManager getImpl() {
        return HolderClass.INSTANCE;
    }

    private TasksManager() {
        dbController = new TasksManagerDBController();
        modelList = dbController.getAllTasks();
    }

    /**
     * Adds a download of url to the database and the list. The file goes into the chosen folder
     * ("fold", else StorageUtils.FILE_ROOT) under the name the database row gets: the scheduled
     * name after an alarm, otherwise the decoded name from the download dialog. The same url and
     * path twice gives no new task.
     */
    public void initDemo(String url) {
        SharedPreferences preferences = GDMApplication._appContext.getSharedPreferences("foldername", Context.MODE_PRIVATE);
        String folder = preferences.getString("fold", StorageUtils.FILE_ROOT);

        String name;
        if (AlarmReciever.hasReceivedTask) {
            name = AlarmReciever.name_from_receiver;
        } else {
            name = ClipBoardDownloadActivity.download_file_name;
            try {
                name = URLDecoder.decode(name, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        String path = folder + File.separator + name;

        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        TasksManagerModel model = dbController.addTask(url, path, "N", now);
        if (model != null) {
            modelList.add(model);
        }
    }

    /**
     * Called by the list on every refresh: keeps the newest reference, registers one connect
     * listener that refreshes the list, and binds the download service when it is not connected.
     */
    public void onCreate(final WeakReference<TasksManagerDemoActivity> activityWeakReference) {
        this.activityWeakReference = activityWeakReference;
        if (listener == null) {
            listener = new FileDownloadConnectListener() {
                @Override
                public void connected() {
                    notifyList();
                }

                @Override
                public void disconnected() {
                    notifyList();
                }
            };
            FileDownloader.getImpl().addServiceConnectListener(listener);
            if (!FileDownloader.getImpl().isServiceConnected()) {
                FileDownloader.getImpl().bindService();
            }
        }
    }

    public void onDestroy() {
        if (listener != null) {
            FileDownloader.getImpl().removeServiceConnectListener(listener);
            listener = null;
        }
        activityWeakReference = null;
    }

    private void notifyList() {
        WeakReference<TasksManagerDemoActivity> reference = activityWeakReference;
        if (reference == null) {
            return;
        }
        TasksManagerDemoActivity list = reference.get();
        if (list != null && list.getActivity() != null) {
            list.postNotifyDataChanged();
        }
    }

    public TasksManagerModel get(int position) {
        return modelList.get(position);
    }

    public int getTaskCounts() {
        return modelList.size();
    }

    public boolean isReady() {
        return FileDownloader.getImpl().isServiceConnected();
    }

    public int getStatus(int id, String path) {
        return FileDownloader.getImpl().getStatus(id, path);
    }

    public long getSoFar(int id) {
        return FileDownloader.getImpl().getSoFar(id);
    }

    public long getTotal(int id) {
        return FileDownloader.getImpl().getTotal(id);
    }

    public boolean isDownloaded(int status) {
        return status == FileDownloadStatus.completed;
    }
}
