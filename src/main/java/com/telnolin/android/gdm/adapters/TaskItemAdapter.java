package com.telnolin.android.gdm.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.selnovia.download.R;
import com.telnolin.android.gdm.database.TasksManager;
import com.telnolin.android.gdm.domain.TasksManagerModel;
import com.telnolin.android.gdm.holders.TaskItemViewHolder;

/**
 * Rows of the Downloading tab, one per TasksManager.modelList entry. Each bind reads the task's
 * state from FileDownloader, because the list refreshes its adapter every second and the tasks
 * are started without a listener.
 */
public class TaskItemAdapter extends RecyclerView.Adapter<TaskItemViewHolder> {

    public TaskItemAdapter() {
    }

    private View.OnClickListener taskActionOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TaskItemViewHolder holder = (TaskItemViewHolder) v.getTag();
            if (holder == null || holder.model == null) {
                return;
            }
            TasksManagerModel model = holder.model;
            int status = TasksManager.getImpl().getStatus(model.getId(), model.getPath());
            if (FileDownloadStatus.isIng(status)) {
                // downloading: pause
                FileDownloader.getImpl().pause(model.getId());
                holder.updateNotDownloaded(FileDownloadStatus.paused,
                        TasksManager.getImpl().getSoFar(model.getId()),
                        TasksManager.getImpl().getTotal(model.getId()));
            } else {
                // paused, failed or not started: start (a partial file is resumed)
                FileDownloader.getImpl().create(model.getUrl())
                        .setPath(model.getPath())
                        .setCallbackProgressTimes(100)
                        .setAutoRetryTimes(1)
                        .start();
                holder.updateDownloading(FileDownloadStatus.pending,
                        TasksManager.getImpl().getSoFar(model.getId()),
                        TasksManager.getImpl().getTotal(model.getId()));
            }
        }
    };

    @Override
    public TaskItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TaskItemViewHolder holder = new TaskItemViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tasks_manager, parent, false));
        holder.taskActionBtn.setOnClickListener(taskActionOnClickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(final TaskItemViewHolder holder, int position) {
        final TasksManagerModel model = TasksManager.getImpl().get(position);

        holder.update(model.getId(), position);
        holder.model = model;
        holder.taskActionBtn.setTag(holder);
        holder.taskNameTv.setText(model.getName());

        if (!TasksManager.getImpl().isReady()) {
            // the download service is not connected yet
            holder.taskActionBtn.setEnabled(false);
            return;
        }
        holder.taskActionBtn.setEnabled(true);

        int status = TasksManager.getImpl().getStatus(model.getId(), model.getPath());
        if (TasksManager.getImpl().isDownloaded(status)) {
            // The holder removes the row, which the list must not do while it binds.
            holder.itemView.post(new Runnable() {
                @Override
                public void run() {
                    int current = holder.getAdapterPosition();
                    if (current != RecyclerView.NO_POSITION
                            && current < TasksManager.modelList.size()
                            && TasksManager.modelList.get(current) == model) {
                        holder.update(model.getId(), current);
                        holder.updateDownloaded();
                    }
                }
            });
        } else if (FileDownloadStatus.isIng(status)) {
            holder.updateDownloading(status, TasksManager.getImpl().getSoFar(model.getId()),
                    TasksManager.getImpl().getTotal(model.getId()));
        } else {
            holder.updateNotDownloaded(status, TasksManager.getImpl().getSoFar(model.getId()),
                    TasksManager.getImpl().getTotal(model.getId()));
        }
    }

    @Override
    public int getItemCount() {
        return TasksManager.getImpl().getTaskCounts();
    }

    /**
     * Takes the task off the list only; its database row stays (the finished task is marked 'C'
     * for the Completed tab). A position outside the list is ignored.
     */
    public void remove(int position) {
        if (position < 0 || position >= TasksManager.modelList.size()) {
            return;
        }
        TasksManager.modelList.remove(position);
        notifyItemRemoved(position);
    }
}
