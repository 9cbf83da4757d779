/*
 * Stores contact records in a single SQLite table managed by SQLiteOpenHelper. onCreate builds the
 * table the first time the file is opened, and onUpgrade drops and rebuilds it when the version
 * passed to the constructor rises. insertContact writes rows, getAllContacts reads every row back
 * as ContactsFromServer objects, updateContact rewrites a row matched by id, and deleteAllContacts
 * empties the table. Each method fetches the writable database itself, so callers only need to
 * construct the helper with a Context before calling them.
 */
package com.telnolin.android.gdm.contactdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telnolin.android.gdm.shareurltocontacts.domain.ContactsFromServer;

import java.util.ArrayList;
import java.util.List;

public class ContactsDBHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "G-DMContacts.db";
    public static final String CONTACTS_TABLE_NAME = "contacts";

    public static final String CONTACTS_COLUMN_ID = "id";
    public static final String CONTACTS_COLUMN_GCMID = "gcmId";
    public static final String CONTACTS_COLUMN_NAME = "name";
    public static final String CONTACTS_COLUMN_NUMBER = "number";
    public static final String CONTACTS_COLUMN_IMAGE = "image";



    public ContactsDBHelper(Context context) {
        // Schema version 1; raising it runs onUpgrade, which discards every stored contact.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Because id is INTEGER PRIMARY KEY, SQLite assigns it when an insert leaves it out, as
        // insertContact does.
        String CREATE_CONTACTS_TABLE = "CREATE TABLE " +
                CONTACTS_TABLE_NAME + "(" + CONTACTS_COLUMN_ID + " INTEGER PRIMARY KEY," +
                CONTACTS_COLUMN_GCMID + " TEXT," +
                CONTACTS_COLUMN_NAME + " TEXT," +
                CONTACTS_COLUMN_NUMBER + " TEXT," +
                CONTACTS_COLUMN_IMAGE+ " TEXT" +")";
        db.execSQL(CREATE_CONTACTS_TABLE);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping the table loses all rows, so contacts never survive a schema version change.
        db.execSQL("DROP TABLE IF EXISTS " + CONTACTS_TABLE_NAME);

        // Create tables again
        onCreate(db);

    }





    // Adding new contacts
    public void insertContact(ContactsFromServer contactsFromServer) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // No id is put, so each insert gets the next row id from SQLite.
        values.put(CONTACTS_COLUMN_GCMID,contactsFromServer.getGcmId());
        values.put(CONTACTS_COLUMN_NAME,contactsFromServer.getName());
        values.put(CONTACTS_COLUMN_NUMBER,contactsFromServer.getNumber());
        values.put(CONTACTS_COLUMN_IMAGE,contactsFromServer.getimageUrl());
        db.insert(CONTACTS_TABLE_NAME, null, values);
        System.out.println("Inserted successfully");
    }



    /**
     * Getting All Contacts
     **/
    public List<ContactsFromServer> getAllContacts() {
        List<ContactsFromServer> fil_contact_details = new ArrayList<ContactsFromServer>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + CONTACTS_TABLE_NAME;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);


        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                ContactsFromServer contactsFromServer = new ContactsFromServer();
                // Column 0 is id because SELECT * returns columns in table-definition order; its
                // text form is parsed back to an int.
                contactsFromServer.setId(Integer.parseInt(cursor.getString(0)));
                contactsFromServer.setGcmId(cursor.getString(cursor.getColumnIndex(CONTACTS_COLUMN_GCMID)));
                contactsFromServer.setName(cursor.getString(cursor.getColumnIndex(CONTACTS_COLUMN_NAME)));
                contactsFromServer.setNumber(cursor.getString(cursor.getColumnIndex(CONTACTS_COLUMN_NUMBER)));
                contactsFromServer.setImageUrl(cursor.getString(cursor.getColumnIndex(CONTACTS_COLUMN_IMAGE)));

                // Adding contact to list
                fil_contact_details.add(contactsFromServer);
            } while (cursor.moveToNext());
        }
        cursor.close();

        // return contact list
        return fil_contact_details;
    }



    // Update a stored contact by its id
    public int updateContact(ContactsFromServer friends) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(CONTACTS_COLUMN_GCMID, friends.getGcmId());
        values.put(CONTACTS_COLUMN_NAME, friends.getName());
        values.put(CONTACTS_COLUMN_NUMBER,friends.getNumber());
        values.put(CONTACTS_COLUMN_IMAGE, friends.getimageUrl());

        // Matches the row by the model's id and returns how many rows changed, which is 0 when no
        // row has that id.
        return db.update(CONTACTS_TABLE_NAME, values, CONTACTS_COLUMN_ID + " = ?",
                new String[]{String.valueOf(friends.getId())});
    }


    //DELETE the all Stored contacts
    public void deleteAllContacts() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(CONTACTS_TABLE_NAME,null,null);
         db.execSQL("delete from "+ CONTACTS_TABLE_NAME);
        // Closes the database handle that this helper holds open.
        db.close();
    }

}
