/*
 * Stores sender records (name, image path, url, message, date) in one SQLite table managed through
 * SQLiteOpenHelper. insertSenderDetails adds rows, getAllsenders lists them newest first, and
 * delete_task removes one row by the auto-increment id that getAllsenders puts on each
 * SenderDetails. Callers therefore read the list first to learn the ids they can delete.
 */
package com.telnolin.android.gdm.contactdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telnolin.android.gdm.shareurltocontacts.domain.SenderDetails;

import java.util.ArrayList;
import java.util.List;

public class SenderDBHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "G-DMSenderDetails.db";
    public static final String CONTACTS_TABLE_NAME = "sendertable";



    public static final String CONTACTS_COLUMN_ID = "id";
    public static final String CONTACTS_COLUMN_SENDER_NAME = "senderName";
    public static final String CONTACTS_COLUMN_SENDER_IMAGE_PATH = "senderImagepath";
    public static final String CONTACTS_COLUMN_URL = "url";

    public static final String CONTACTS_COLUMN_MESSAGE = "message";
    public static final String CONTACTS_COLUMN_DATE = "date";





    public SenderDBHelper(Context context) {
        // Schema version 3; opening a file created at version 1 or 2 runs onUpgrade.
        super(context, DATABASE_NAME, null, 3);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps ids rising and never reuses the id of a deleted row, so ordering by
        // id matches insertion order.
        String CREATE_CONTACTS_TABLE = "CREATE TABLE " +
                CONTACTS_TABLE_NAME + "(" + CONTACTS_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT ," +
                CONTACTS_COLUMN_SENDER_NAME + " TEXT," +
                CONTACTS_COLUMN_SENDER_IMAGE_PATH + " TEXT," +
                CONTACTS_COLUMN_URL+ " TEXT," +
                CONTACTS_COLUMN_MESSAGE+ " TEXT," +
                CONTACTS_COLUMN_DATE+ " TEXT" +
                ")";
        db.execSQL(CREATE_CONTACTS_TABLE);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only files older than version 3 are rebuilt, and the rebuild drops every stored sender;
        // an upgrade from version 3 to any later version changes nothing.
        if (oldVersion < 3) {
            db.execSQL("DROP TABLE IF EXISTS "+ CONTACTS_TABLE_NAME);
            // Create tables again
            onCreate(db);
        }

    }





    // Adding new sender details
    public void insertSenderDetails(SenderDetails senderDetails) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(CONTACTS_COLUMN_SENDER_NAME,senderDetails.getSenderName());
        values.put(CONTACTS_COLUMN_SENDER_IMAGE_PATH,senderDetails.getSenderImagePath());
        values.put(CONTACTS_COLUMN_URL,senderDetails.getUrl());
        // The description field is stored in the message column and read back into it by
        // getAllsenders.
        values.put(CONTACTS_COLUMN_MESSAGE,senderDetails.getDescription());
        values.put(CONTACTS_COLUMN_DATE,senderDetails.getDate());
        db.insert(CONTACTS_TABLE_NAME, null, values);
        System.out.println("Sender Inserted successfully");
    }



    /**
    All senders Details
     **/
    public List<SenderDetails> getAllsenders() {
     List<SenderDetails> sender_list = new ArrayList<>();
     SQLiteDatabase db=getWritableDatabase();
     // Descending id order puts the most recently inserted sender first; an empty table yields an
     // empty list.
     Cursor cursor = db.query(CONTACTS_TABLE_NAME, null, null, null, null, null, CONTACTS_COLUMN_ID + " DESC");
        if (cursor.moveToFirst()) {
            sender_list.clear();
            do {
                SenderDetails senderDetails=new SenderDetails();
                senderDetails.setId(cursor.getInt(cursor.getColumnIndex(CONTACTS_COLUMN_ID)));
                senderDetails.setSenderName(cursor.getString(cursor.getColumnIndex(CONTACTS_COLUMN_SENDER_NAME)));
                senderDetails.setSenderImagePath(cursor.getString(cursor.getColumnIndex(CONTACTS_COLUMN_SENDER_IMAGE_PATH)));
                senderDetails.setUrl(cursor.getString(cursor.getColumnIndex(CONTACTS_COLUMN_URL)));
                senderDetails.setDescription(cursor.getString(cursor.getColumnIndex(CONTACTS_COLUMN_MESSAGE)));
                senderDetails.setDate(cursor.getString(cursor.getColumnIndex(CONTACTS_COLUMN_DATE)));
                sender_list.add(senderDetails);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return sender_list;
    }

    //DELETE Sender Details
    public void delete_task(String url_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The argument is matched against the id column, so callers pass the row id as text; for
        // example, "7" deletes the row with id 7 and no other.
        String[] selectionArgs = { url_id };
        db.delete(CONTACTS_TABLE_NAME, CONTACTS_COLUMN_ID +" = ?", selectionArgs);
    }

}
