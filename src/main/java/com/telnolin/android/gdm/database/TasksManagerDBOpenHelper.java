/*
 * Creates and versions the SQLite file that holds the download-task table queried by
 * TasksManagerDBController. onCreate builds six columns, with id as the integer primary key and
 * the rest as VARCHAR text. onUpgrade drops the table and rebuilds it, so any increase in
 * DATABASE_VERSION erases every stored task.
 */
package com.telnolin.android.gdm.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The type Tasks manager db open helper.
 */
public class TasksManagerDBOpenHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "tasksmanager.db";
    public static final int DATABASE_VERSION = 3;

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TasksManagerDBController.TABLE_NAME
                + String.format("(%s INTEGER PRIMARY KEY, %s VARCHAR, %s VARCHAR, %s VARCHAR, %s VARCHAR, %s VARCHAR )",
                "id", "name", "url", "path", "new_status", "completed_date"));
    }

    public TasksManagerDBOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TasksManagerDBController.TABLE_NAME);
        onCreate(db);

    }
}
