/*
 * Starts a scheduled download when its alarm broadcast arrives. onReceive reads the link and name
 * from the intent extras and publishes them through static fields. It then passes the link to
 * TasksManager and starts a FileDownloader task for every model in TasksManager.modelList. Last,
 * it deletes that link's schedule entry and shows a toast.
 */
package com.telnolin.android.gdm.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.Toast;

import com.selnovia.download.R;
import com.telnolin.android.gdm.application.GDMApplication;
import com.telnolin.android.gdm.database.Database;
import com.telnolin.android.gdm.database.TasksManager;
import com.telnolin.android.gdm.domain.TasksManagerModel;
import com.telnolin.android.gdm.fragment.DownloadingScheduled;
import com.liulishuo.filedownloader.FileDownloader;

public class AlarmReciever extends BroadcastReceiver {

    /**
     * These are static so other classes can read the last received name and whether any task has
     * arrived; nothing here resets them.
     */
    public static String name_from_receiver;
    public static boolean hasReceivedTask = false;
    @Override
    public void onReceive(Context context, Intent intent) {
      // Bundle.getInt returns 0 when the key is absent, so a missing id still passes the check
      // below.
      int id  = intent.getExtras().getInt(Database.ID);
        if (id >= 0){
            hasReceivedTask = true;
            String link = intent.getExtras().getString(Database.DOWNLOAD_LINK);
            name_from_receiver = intent.getExtras().getString(Database.NAME);
            Database aDatabase = new Database(GDMApplication._appContext);
            Cursor cursor = aDatabase.getValue();
            // One slot per cursor row.
            String[] scheduleIds = new String[cursor.getCount()];
            int op = 0;
            if (cursor != null)
            {
                while(cursor.moveToNext())
                {
                    String sd = cursor.getString(cursor.getColumnIndex(Database.ID));
                    scheduleIds[op] = sd;
                    op++;
                }
                cursor.close();
                aDatabase.close();

                TasksManager.getImpl().initDemo(link);

                for (TasksManagerModel model : TasksManager.modelList) {
                    // Each download reports progress up to 100 times and retries once on failure.
                    FileDownloader.getImpl().create(model.getUrl()).setPath(model.getPath()).setCallbackProgressTimes(100)
                            .setAutoRetryTimes(1)
                            .start();
                }

                Database database = new Database(context);
                // The schedule row is deleted only after the downloads have been started.
                database.deleteScheduleurl(link);
                database.close();
                Toast.makeText(context, context.getResources().getString(R.string.download_pending), Toast.LENGTH_SHORT).show();
                DownloadingScheduled.getinstance();

            }
        }
    }
    }
