/*
 * Stores contacts in one SQLite table whose rows are unique by name and phone, and serves them to
 * content resolver callers. Writes come only through bulkInsert and delete, and each of them
 * notifies the given URI; query registers its cursor on that URI, so open lists reload after each
 * write. Single inserts and updates are refused.
 */
package com.pelrono.phoneclone.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.pelrono.phoneclone.data.ContactContract.ContactEntry;

/** Serves the contacts kept on the phone, as downloaded from the server by the sync. */
public class ContactProvider extends ContentProvider {
    private static final String DATABASE_NAME = "contacts.db";
    /**
     * Raising this makes onUpgrade drop and recreate the table, which loses every stored contact.
     */
    private static final int DATABASE_VERSION = 1;

    private SQLiteOpenHelper dbHelper;

    @Override
    public boolean onCreate() {
        dbHelper = new SQLiteOpenHelper(getContext(), DATABASE_NAME, null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // A contact the server sends again is skipped, so repeated syncs add no duplicates.
                db.execSQL("CREATE TABLE " + ContactEntry.TABLE_NAME + " ("
                        + ContactEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + ContactEntry.CONTACT_NAME + " TEXT, "
                        + ContactEntry.CONTACT_PHONE + " TEXT, "
                        + "UNIQUE (" + ContactEntry.CONTACT_NAME + ", " + ContactEntry.CONTACT_PHONE
                        + ") ON CONFLICT IGNORE)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                db.execSQL("DROP TABLE IF EXISTS " + ContactEntry.TABLE_NAME);
                onCreate(db);
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The URI is not parsed; every query reads the one table and passes projection, selection
        // and sort order straight through.
        Cursor cursor = dbHelper.getReadableDatabase().query(ContactEntry.TABLE_NAME, projection,
                selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Contacts are stored with bulkInsert");
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int inserted = 0;
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                // A row ignored by the unique rule returns -1 and is not counted, e.g. the same
                // two contacts inserted twice give 2, then 0.
                if (db.insert(ContactEntry.TABLE_NAME, null, value) != -1) inserted++;
            }
            // Marked successful only after the whole loop; if an insert throws, endTransaction
            // rolls back every row of this call.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Notifies even when nothing new was stored, which still makes open cursors requery.
        notifyChange(uri);
        return inserted;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // A null selection deletes every row and returns how many there were.
        int deleted = dbHelper.getWritableDatabase().delete(ContactEntry.TABLE_NAME, selection, selectionArgs);
        notifyChange(uri);
        return deleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Contacts are not updated");
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }
}
