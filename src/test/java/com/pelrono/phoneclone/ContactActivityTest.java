/*
 * Checks the contact list screen, the contact sync and ContactProvider using the helpers of
 * ServerTestCase. Each test starts logged in as ann, with PhoneContactsProvider answering queries
 * for the phone's contacts authority. The tests cover a sync run twice without duplicates, an
 * error answer that stores nothing, the flow without READ_CONTACTS, the settings button with the
 * logout broadcast, and the provider's insert and delete counts.
 */
package com.pelrono.phoneclone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.widget.ListView;

import com.pelrono.phoneclone.api.RestAdapter;
import com.pelrono.phoneclone.data.ContactContract.ContactEntry;
import com.pelrono.phoneclone.sync.ContactsSyncService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ContactActivityTest extends ServerTestCase {

    @Before
    public void phoneWithContacts() throws Exception {
        // From here on, any query to ContactsContract.AUTHORITY gets the two fixed rows of
        // PhoneContactsProvider.CONTACTS.
        Robolectric.setupContentProvider(PhoneContactsProvider.class, ContactsContract.AUTHORITY);
        logIn("ann");
    }

    /**
     * Joins a list row's name and phone with a space, e.g. "Ann 555 0101", so a whole row can be
     * compared as one string.
     */
    private String row(ListView list, int position) {
        Cursor cursor = (Cursor) list.getAdapter().getItem(position);
        return cursor.getString(cursor.getColumnIndex(ContactEntry.CONTACT_NAME)) + " "
                + cursor.getString(cursor.getColumnIndex(ContactEntry.CONTACT_PHONE));
    }

    @Test
    public void syncUploadsThePhonesContactsAndListsThemOnce() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Two rounds: the second sync stores the same two contacts again, and the unique (name,
        // phone) rule keeps the list at two rows.
        for (int run = 0; run < 2; run++) {
            ContactActivity activity = Robolectric.setupActivity(ContactActivity.class);
            Intent sync = shadowOf(activity).getNextStartedService();
            assertEquals(ContactsSyncService.class.getName(), sync.getComponent().getClassName());
            // The started intent is only recorded, so the test runs the service itself with that
            // intent.
            Robolectric.buildService(ContactsSyncService.class, sync).create().startCommand(0, 1);

            ListView list = activity.findViewById(R.id.contact_list);
            // The rows arrive asynchronously, so the test waits until the requeried cursor holds
            // both; name order puts Ann first.
            waitFor(() -> list.getAdapter().getCount() == 2);
            assertEquals("Ann 555 0101", row(list, 0));
            assertEquals("Bob 555 0102", row(list, 1));
        }
        // After both rounds the server also holds exactly two contacts.
        assertEquals(2, new RestAdapter(app, false, true).download().execute().body().data.contacts.size());
    }

    @Test
    public void errorBodyWithoutDataStoresNothing() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        serverAnswers(200, "{\"status\":\"ERROR\",\"message\":\"Try again later\"}");
        ContactsSyncService service = Robolectric.buildService(ContactsSyncService.class).create().startCommand(0, 1).get();
        // The service stopping itself marks the end of the sync, after which the store must still
        // be empty.
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        try (Cursor cursor = app.getContentResolver().query(ContactEntry.CONTENT_URI, null, null, null, null)) {
            assertEquals(0, cursor.getCount());
        }
    }

    @Test
    public void withoutPermissionNothingIsUploaded() throws Exception {
        ContactActivity activity = Robolectric.setupActivity(ContactActivity.class);
        // Without the permission, setup starts no service and asks for READ_CONTACTS instead.
        assertNull(shadowOf(activity).getNextStartedService());
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // Started anyway, the service shows the permission toast, and the server's list stays
        // empty.
        Robolectric.buildService(ContactsSyncService.class).create().startCommand(0, 1);
        assertEquals("Check you read contact permissions", ShadowToast.getTextOfLatestToast());
        assertEquals(0, new RestAdapter(app, false, true).download().execute().body().data.contacts.size());
    }

    @Test
    public void settingsOpenAndLogoutClosesTheList() {
        ContactActivity activity = Robolectric.setupActivity(ContactActivity.class);
        activity.findViewById(R.id.settings).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        app.sendBroadcast(new Intent("com.pelrono.ACTION_LOGOUT"));
        // The receiver runs on the main looper, so the looper must be idled before the activity
        // can be finishing.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storeSkipsDuplicatesAndCountsDeletedRows() {
        ContentValues[] contacts = new ContentValues[2];
        for (int i = 0; i < 2; i++) {
            contacts[i] = new ContentValues();
            contacts[i].put(ContactEntry.CONTACT_NAME, "Ann");
            // Same name with the phones "555 0100" and "555 0101", which are two distinct pairs,
            // so the first bulkInsert stores both.
            contacts[i].put(ContactEntry.CONTACT_PHONE, "555 010" + i);
        }
        assertEquals(2, app.getContentResolver().bulkInsert(ContactEntry.CONTENT_URI, contacts));
        // The second insert hits the unique rule for both rows; delete with no selection then
        // removes both, and a second delete finds none.
        assertEquals(0, app.getContentResolver().bulkInsert(ContactEntry.CONTENT_URI, contacts));
        assertEquals(2, app.getContentResolver().delete(ContactEntry.CONTENT_URI, null, null));
        assertEquals(0, app.getContentResolver().delete(ContactEntry.CONTENT_URI, null, null));
    }
}
