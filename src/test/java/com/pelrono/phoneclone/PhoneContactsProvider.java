/*
 * Answers every query, whatever its URI, projection, selection or order, with a fresh cursor of
 * the contacts in CONTACTS, and refuses every write. Tests register it for the phone's contacts
 * authority.
 */
package com.pelrono.phoneclone;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

/**
 * Stand-in for the phone's own contacts provider, which Robolectric's host doesn't have: serves
 * the phone numbers of a few contacts. Register it with Robolectric.setupContentProvider for
 * ContactsContract.AUTHORITY.
 */
public class PhoneContactsProvider extends ContentProvider {
    /**
     * Each entry is a name then a phone; the order here is the row order of every cursor.
     */
    static final String[][] CONTACTS = {{"Ann", "555 0101"}, {"Bob", "555 0102"}};

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The columns use the phone-data names _ID, DISPLAY_NAME and NUMBER, and the array index
        // is the id, e.g. Bob gets 1.
        MatrixCursor cursor = new MatrixCursor(new String[]{Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER});
        for (int i = 0; i < CONTACTS.length; i++) {
            cursor.addRow(new Object[]{i, CONTACTS[i][0], CONTACTS[i][1]});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
