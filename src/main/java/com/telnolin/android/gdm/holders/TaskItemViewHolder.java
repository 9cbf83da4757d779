/*
 * Shows one download row of a RecyclerView and updates it as the task's state changes. The
 * constructor looks up the row's views once. The adapter should call update() with the task id and
 * list position before the status methods, since updateDownloaded reads TasksManager.modelList at
 * that stored position. updateNotDownloaded and updateDownloading redraw the bar, the status text
 * and the play/pause icon. updateDownloaded marks the task "C" in the database, removes the row
 * from the adapter of TasksManagerDemoActivity.recyclerView, then gives the feedback chosen in the
 * "settings" preferences.
 */
package com.telnolin.android.gdm.holders;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.selnovia.download.R;
import com.telnolin.android.gdm.adapters.TaskItemAdapter;
import com.telnolin.android.gdm.application.GDMApplication;
import com.telnolin.android.gdm.database.TasksManager;
import com.telnolin.android.gdm.database.TasksManagerDBController;
import com.telnolin.android.gdm.domain.TasksManagerModel;
import com.telnolin.android.gdm.widgets.ProgressLayout;
import com.liulishuo.filedownloader1.demo.TasksManagerDemoActivity;

import java.io.IOException;
import java.text.DecimalFormat;

public class TaskItemViewHolder extends RecyclerView.ViewHolder {
  /**
   * id and position are set only through update(). position indexes TasksManager.modelList in
   * updateDownloaded, while the row to remove comes from getAdapterPosition().
   */
  public int id;
  public int position;
  public TextView taskNameTv;
  public TextView taskStatusTv;
  private TextView downloadingspeed;
  private ProgressLayout taskPb;
  public ImageView taskActionBtn;
  public ImageView imgtype_download_item;
  public TasksManagerModel model;
  Context c;
  /**
   * These flags start false and act as defaults when a preference key is absent; after
   * Light_sound_vibration runs they hold the values last read.
   */
  boolean vib = false;
  boolean sound = false;
  boolean light = false;
  SharedPreferences mPreferences;
  final int NOTIFICATION_ID = 1;

  public TaskItemViewHolder(final View itemView) {
    super(itemView);
    assignViews();
  }

  private View findViewById(final int viewId) {
    return itemView.findViewById(viewId);
  }

  public void update(final int id, final int position) {
    this.id = id;
    this.position = position;
  }

  public void updateDownloaded() {
    // An exception from any step, such as an out-of-range position or an adapter that is not a
    // TaskItemAdapter, is printed and skips the steps after it, feedback included.
    try {
      // A 1-of-1 bar is always drawn full, whatever the byte counts were.
      taskPb.setMaxProgress(1);
      taskPb.setCurrentProgress(1);
      taskStatusTv.setText(R.string.tasks_manager_demo_status_completed);
      int delete_id = TasksManager.modelList.get(position).getId();
      // "C" is written as the task's status once it completes, before the row is removed, so a
      // failure there cannot keep the task from the Completed tab.
      TasksManagerDBController.update_task_status(String.valueOf(delete_id), "C");
      // started from item's position
      int start_position = getAdapterPosition();
      TaskItemAdapter adapter =
          (TaskItemAdapter) TasksManagerDemoActivity.recyclerView.getAdapter();
      adapter.remove(start_position);

      Light_sound_vibration();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void updateNotDownloaded(final int status, final long sofar, final long total) {
    // Both counts must be positive; sofar 50 and total 200 give 0.25, drawn as 25 of 100.
    // Otherwise a 0-of-1 bar is drawn empty.
    if (sofar > 0 && total > 0) {
      final float percent = sofar / (float) total;
      taskPb.setMaxProgress(100);
      taskPb.setCurrentProgress((int) (percent * 100));
    } else {
      taskPb.setMaxProgress(1);
      taskPb.setCurrentProgress(0);
    }

    // Only error and paused get their own text; any other status shows the not-downloaded text.
    // The play icon is set in every case.
    switch (status) {
      case FileDownloadStatus.error:
        taskStatusTv.setText(R.string.tasks_manager_demo_status_error);
        break;
      case FileDownloadStatus.paused:
        taskStatusTv.setText(R.string.tasks_manager_demo_status_paused);
        break;
      default:
        taskStatusTv.setText(R.string.tasks_manager_demo_status_not_downloaded);
        break;
    }
    taskActionBtn.setImageResource(R.drawable.ic_icon_play);
  }

  public void updateDownloading(final int status, final long sofar, final long total) {
    try {
      // An unknown total (0, or -1 for a chunked download) gives an empty bar, as in
      // updateNotDownloaded.
      final float percent = total > 0 ? sofar / (float) total : 0;
      taskPb.setMaxProgress(100);
      taskPb.setCurrentProgress((int) (percent * 100));
      // The speed view is written only for the progress status, so it keeps its last text while
      // the task is pending or connected.
      switch (status) {
        case FileDownloadStatus.pending:
          taskStatusTv.setText(R.string.tasks_manager_demo_status_pending);
          break;
        case FileDownloadStatus.connected:
          taskStatusTv.setText(R.string.tasks_manager_demo_status_connected);
          break;
        case FileDownloadStatus.progress:
          taskStatusTv.setText(R.string.tasks_manager_demo_status_progress);

          downloadingspeed.setText(readableFileSize(sofar) + "/" + readableFileSize_total(total));
          break;
        // Any other status fills the downloading string's format argument with the raw status
        // number.
        default:
          taskStatusTv.setText(GDMApplication._appContext
              .getString(R.string.tasks_manager_demo_status_downloading, status));
          break;
      }
      taskActionBtn.setImageResource(R.drawable.ic_icon_pause);
    } catch (NullPointerException e) {
      String ex = e.getMessage();
    }
  }

  private void assignViews() {
    taskNameTv = (TextView) findViewById(R.id.downloadingtitle);
    taskStatusTv = (TextView) findViewById(R.id.downloadingstate);
    taskPb = (ProgressLayout) findViewById(R.id.progress_bar);
    taskActionBtn = (ImageView) findViewById(R.id.btn_continue);
    downloadingspeed = (TextView) findViewById(R.id.downloadingspeed);
    imgtype_download_item = (ImageView) findViewById(R.id.imgtype_download_item);

  }

  /**
   * Picks the unit from the base-1024 logarithm. For 1536 the ratio is about 1.06 and truncates to
   * 1, so 1536/1024 prints "1.5 KB". For 1023 the group is 0 and it prints "1,023 B". Zero or
   * negative sizes print "0".
   */
  public String readableFileSize(long size) {
    if(size <= 0) {
      return "0";
    }else {
      final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
      int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
      return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }
  }
  /**
   * Formats the same way as readableFileSize and supplies the total side of the "sofar/total"
   * text.
   */
  public String readableFileSize_total(long total) {
    if(total <= 0) {
      return "0";
    }else {
      final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
      int digitGroups = (int) (Math.log10(total) / Math.log10(1024));
      return new DecimalFormat("#,##0.#").format(total / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }
  }

  /**
   * Each flag is read fresh from the "settings" preferences and falls back to the field's current
   * value when the key is missing.
   */
  public void Light_sound_vibration(){
    mPreferences =GDMApplication._appContext.getSharedPreferences("settings",Context.MODE_PRIVATE);
    vib = mPreferences.getBoolean("vibration", vib);
    sound = mPreferences.getBoolean("sound", sound);
    light = mPreferences.getBoolean("light", light);

    if (vib) {
      // Get instance of Vibrator from current Context
      Vibrator v = (Vibrator) GDMApplication._appContext.getSystemService(Context.VIBRATOR_SERVICE);

      // Vibrate for 300 milliseconds
      v.vibrate(300);
      // commit() writes synchronously, so the key is stored as true before the sound step runs.
      mPreferences = GDMApplication._appContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = mPreferences.edit();
      editor.putBoolean("vibration", true);
      editor.commit();
    }
    if (sound) {


      try {
        // A new player is made for each completion, and prepare() loads the asset synchronously
        // before start(). A failure while opening or preparing is printed and skips playback, but
        // the preference write below still runs.
        MediaPlayer meidaPlayer = new MediaPlayer();
        // The player is released once the sound has played.
        meidaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
          @Override
          public void onCompletion(MediaPlayer mp) {
            mp.release();
          }
        });
        AssetFileDescriptor afd = (GDMApplication._appContext.getAssets().openFd("completed.mp3"));
        meidaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        afd.close();
        meidaPlayer.prepare();
        meidaPlayer.start();
      } catch (IllegalArgumentException e) {
        e.printStackTrace();
      } catch (IllegalStateException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }
      mPreferences = GDMApplication._appContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = mPreferences.edit();
      editor.putBoolean("sound", true);
      editor.commit();
    }

  }
}
