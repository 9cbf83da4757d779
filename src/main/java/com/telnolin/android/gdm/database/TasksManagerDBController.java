/*
 * Reads and writes download-task rows in the table whose schema TasksManagerDBOpenHelper defines.
 * The constructor opens the writable database into a static field, so the static methods work only
 * after at least one instance exists. Each row carries a one-letter new_status: getAllTasks
 * returns rows marked 'N', and getAllCompletedTasks returns rows marked 'C' ordered by
 * completed_date. addTask inserts a row whose id is derived from url and path, update_task_status
 * changes a row's status, and the delete methods remove rows by id.
 */
package com.telnolin.android.gdm.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.telnolin.android.gdm.activities.ClipBoardDownloadActivity;
import com.telnolin.android.gdm.application.GDMApplication;
import com.telnolin.android.gdm.domain.TasksManagerModel;
import com.telnolin.android.gdm.reciever.AlarmReciever;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The type Tasks manager db controller.
 */
public class TasksManagerDBController {

    public static final String TABLE_NAME = "tasksmanger";
    /**
     * This handle is shared by every instance and static method, and each constructor call
     * replaces it with a newly fetched handle.
     */
    private static SQLiteDatabase db;

    /**
     * Instantiates a new Tasks manager db controller.
     */
    public TasksManagerDBController() {
        // Relies on GDMApplication._appContext being non-null when the controller is built.
        TasksManagerDBOpenHelper openHelper = new TasksManagerDBOpenHelper(GDMApplication._appContext);
        db = openHelper.getWritableDatabase();
    }

    /**
     * Gets all tasks.
     *
     * @return the all tasks
     */
    public List<TasksManagerModel> getAllTasks() {
        // Only rows whose new_status is exactly 'N' are returned; rows with any other status,
        // including null, are skipped.
        Cursor c = db.rawQuery("SELECT * FROM " + TasksManagerDBController.TABLE_NAME+" where new_status='N'", null);
        List<TasksManagerModel> list = new ArrayList<>();
        try {
            while (c.moveToNext()) {
                TasksManagerModel model = new TasksManagerModel();
                model.setId(c.getInt(c.getColumnIndex("id")));
                model.setName(c.getString(c.getColumnIndex("name")));
                model.setUrl(c.getString(c.getColumnIndex("url")));
                model.setPath(c.getString(c.getColumnIndex("path")));
                model.setStatus(c.getString(c.getColumnIndex("new_status")));

                String status = c.getString(c.getColumnIndex("new_status"));
                System.out.println(status);
                list.add(model);
            }
        } finally {
            if (c != null)
                c.close();
        }
        return list;
    }


    /**
     * Gets all completed downloads, newest first.
     *
     * @return the all completed tasks
     */
    public List<TasksManagerModel> getAllCompletedTasks() {
        // datetime() parses completed_date as an SQLite time string; values it cannot parse become
        // NULL, and NULLs sort last in descending order.
        Cursor c = db.rawQuery("SELECT * FROM " + TasksManagerDBController.TABLE_NAME+" where new_status='C' ORDER BY datetime(completed_date) DESC", null);
        List<TasksManagerModel> list = new ArrayList<>();
        try {
            while (c.moveToNext()) {
                TasksManagerModel model = new TasksManagerModel();
                model.setId(c.getInt(c.getColumnIndex("id")));
                model.setName(c.getString(c.getColumnIndex("name")));
                model.setUrl(c.getString(c.getColumnIndex("url")));
                model.setPath(c.getString(c.getColumnIndex("path")));
                model.setStatus(c.getString(c.getColumnIndex("new_status")));
                model.setC_cdate(c.getString(c.getColumnIndex("completed_date")));


                String status = c.getString(c.getColumnIndex("new_status"));
                String cdate=c.getString(c.getColumnIndex("completed_date"));
                  System.out.println(status+cdate);
                list.add(model);
            }
        } finally {
            if (c != null)
                c.close();
        }
        return list;
    }

    /**
     * Add task tasks manager model.
     *
     * @param url  the url
     * @param path the path
     * @return the tasks manager model
     */
    public TasksManagerModel addTask(final String url, final String path, final String status,String c_date) {
        TasksManagerModel model = null;
        // A null or empty url or path skips the insert and returns null.
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(path)) {
            // The same url and path always give the same id, so adding an existing download again
            // collides with the primary key and ends with a null result.
            final int id = FileDownloadUtils.generateId(url, path);
            model = new TasksManagerModel();
            model.setId(id);
            // A pending name from AlarmReciever takes priority and is used up: resetting the flag
            // makes the next call fall back to the clipboard name.
            if (AlarmReciever.hasReceivedTask) {
            model.setName(AlarmReciever.name_from_receiver);
            AlarmReciever.hasReceivedTask = false;
            } else {
            /**
             * Get the mixed string from shared file name use clipboard download activity for obtaining the value
             * Decode the file name with primitive string
             **/
            String mix_string = ClipBoardDownloadActivity.download_file_name;
            String original = null;
            try {
                // Decoding turns %XX escapes and '+' into characters; for example,
                // "my%20file+1.mp4" becomes "my file 1.mp4".
                original = URLDecoder.decode(mix_string, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            model.setName(original);
            }
            model.setUrl(url);
            model.setPath(path);
            model.setStatus(status);
            model.setC_cdate(c_date);

            // add to database
            boolean succeed = db.insert(TABLE_NAME, null, model.toContentValues()) != -1;
            if (!succeed)
                model = null;
        }
        return model;
    }


    /**
     * Delete task.
     *
     * @param dwn_task_id the dwn task id
     */
//DELETE ACTIVE DOWNLOAD
    public static void delete_task(String dwn_task_id) {
        String[] selectionArgs = { dwn_task_id };
        // This is a static method, so it uses the handle stored by the most recent constructor
        // call.
        db.delete(TABLE_NAME, "id = ?", selectionArgs);
    }
    public void delete_task_from_completed(int dwn_task_id) {

        // Takes the numeric id and converts it to text for the same id match that delete_task
        // uses.
        String[] selectionArgs = { String.valueOf(dwn_task_id)};
        db.delete(TABLE_NAME, "id = ?", selectionArgs);
    }

    // Delete the task with the given id
    public static void update_task_status1(String dwn_task_id) {
        String[] selectionArgs = { dwn_task_id };
        db.delete(TABLE_NAME, "id = ?", selectionArgs);
    }

    /**
     * Update task status.
     *
     * @param dwn_task_id the dwn task id
     * @param _newVal     the new val
     */
    public static void update_task_status(String dwn_task_id, String _newVal) {
        ContentValues values = new ContentValues();
        values.put("new_status", _newVal);
// Which row to update, based on the ID
        String selection = "id LIKE ?";
        String[] selectionArgs = { String.valueOf(dwn_task_id) };

        // count is the number of rows whose status changed, which is 0 when no id matched.
        int count = db.update(
                TasksManagerDBController.TABLE_NAME,
                values,
                selection,
                selectionArgs);
        if (count>0)
            System.out.println("Record Updated!!!");

    }




}
