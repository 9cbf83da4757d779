/*
 * Serves contacts queries in tests from a static list of name and number pairs. install fills the
 * list and registers the class under the contacts authority. query returns every pair for a plain
 * phone query, or only the pairs whose number matches the lookup's last path segment.
 */
package com.selnovia.download;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** The phone's address book for tests: the contacts provider's phone list and its number lookup. */
public class AddressBook extends ContentProvider {
    /**
     * Static, so every provider instance Robolectric creates reads the pairs stored by the last
     * install.
     */
    private static final List<String[]> entries = new ArrayList<String[]>();

    /** Registers the provider with these entries: name, number, name, number, ... */
    public static void install(String... nameNumber) {
        entries.clear();
        // Expects an even count; an odd count reads past the end of the array and throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < nameNumber.length; i += 2) {
            entries.add(new String[] {nameNumber[i], nameNumber[i + 1]});
        }
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        // Only the first path segment decides the mode; any other path returns all entries.
        boolean lookup = "phone_lookup".equals(uri.getPathSegments().get(0));
        for (String[] entry : entries) {
            if (!lookup || sameNumber(entry[1], uri.getLastPathSegment())) {
                List<Object> row = new ArrayList<Object>();
                for (String column : projection) {
                    // The number column gets the number, and every other requested column gets the
                    // name.
                    row.add(column.equals(ContactsContract.CommonDataKinds.Phone.NUMBER) ? entry[1] : entry[0]);
                }
                cursor.addRow(row);
            }
        }
        return cursor;
    }

    /** As the phone compares numbers: the same digits, with or without the country code. */
    private static boolean sameNumber(String a, String b) {
        String x = a.replaceAll("[^0-9]", ""), y = b.replaceAll("[^0-9]", "");
        // Needs at least seven digits in the shorter number and one number ending with the other.
        // For example, "+91 12345 67890" gives 911234567890, which ends with 1234567890, so they
        // match; 12345 against 912345 fails on length.
        return Math.min(x.length(), y.length()) >= 7 && (x.endsWith(y) || y.endsWith(x));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
