/*
 * Persists scheduled download entries (id, name, date, time, link) in ScheduleTable of a SQLite
 * database opened through SQLiteOpenHelper. saveSchedules adds a row with a caller-chosen id and
 * getValue returns a raw cursor over every row. getLink looks up one link by id, and the delete
 * methods remove rows by id, by link, or all at once.
 */
package com.telnolin.android.gdm.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Database extends SQLiteOpenHelper {

    public static String DBNAME = "ScheduleDB";
    public static String TABLE_NAME = "ScheduleTable";
    public static String ID = "Id";
    public static String NAME = "Name";
    public static String SCHEDULE_DATE = "ScheduleDate";
    public static String SCHEDULE_TIME = "ScheduleTime";
    public static String DOWNLOAD_LINK = "DownloadLink";

    public Database(Context context) {
        super(context, DBNAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // The caller supplies id as text; the integer primary key converts numeric text to an
        // integer, and saving an id that already exists makes insert return -1 without adding the
        // row.
        database.execSQL("create table " + TABLE_NAME + "(" + ID + " integer primary key ," + NAME + " text, " + SCHEDULE_DATE + " text, "
                + SCHEDULE_TIME + " text, " + DOWNLOAD_LINK + " text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    // Inserting Data
    public void saveSchedules(String id, String name, String schedule_date, String schedule_time, String download_link) {
        SQLiteDatabase database = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(Database.ID, id);
        values.put(Database.NAME, name);
        values.put(Database.SCHEDULE_DATE, schedule_date);
        values.put(Database.SCHEDULE_TIME, schedule_time);
        values.put(Database.DOWNLOAD_LINK, download_link);
        database.insert(Database.TABLE_NAME, null, values);
    }

    //Getting Details All Schedules Info
    public Cursor getValue() {
        SQLiteDatabase db=getReadableDatabase();
        Cursor cursor=db.rawQuery("select * from "+TABLE_NAME,null);
        // The returned cursor is left open, so the caller must close it.
        return cursor;
    }

    //Delete Single Value
    public void deleteSchedule(String schedule_id) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_NAME, ID + "=?", new String[]{schedule_id});
    }

    public void deleteScheduleurl(String schedule_id) {
        SQLiteDatabase db = getWritableDatabase();
        // Removes every row whose link equals the argument, so several schedules for the same link
        // all go at once.
        db.delete(TABLE_NAME, DOWNLOAD_LINK + "=?", new String[]{schedule_id});
    }


    //Delete Schedules
    public void delets(){
        SQLiteDatabase db=getWritableDatabase();
        db.delete(TABLE_NAME,null,null);

    }

    public String getLink(String id) {

        String link=null;
        SQLiteDatabase sql = getReadableDatabase();
        Cursor cursor = sql.rawQuery("select "+DOWNLOAD_LINK + " from "+TABLE_NAME+" where " + ID + "=?", new String[]{id});
        // id is the primary key, so at most one row matches; when none does, link stays null.
        while (cursor.moveToNext()){
            link=cursor.getString(cursor.getColumnIndex(Database.DOWNLOAD_LINK));
        }
        cursor.close();
        return  link;
    }
}
