/*
 * Runs one sync per start request. It reads every phone number row from the device contacts,
 * serializes them as JSON and uploads them, then downloads the server's contact list and inserts
 * it into the app's own provider. The two network calls are chained through Retrofit callbacks, so
 * the download starts only after the upload gets a successful reply. Every path, including a
 * missing permission and a network failure, ends with stopSelf for its own startId.
 */
package com.pelrono.phoneclone.sync;

import android.Manifest;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelrono.phoneclone.R;
import com.pelrono.phoneclone.api.RestAdapter;
import com.pelrono.phoneclone.data.ContactContract;
import com.pelrono.phoneclone.model.Contact;
import com.pelrono.phoneclone.model.ContactResponse;
import com.pelrono.phoneclone.model.ContactWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class ContactsSyncService extends Service {

    /**
     * The service is only started, never bound, and returning null refuses binding.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // Uploads the phone's contacts, then stores the contacts returned by the server locally
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Reading the phone rows needs READ_CONTACTS, so without it the request ends here with a
        // short notice.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(getApplicationContext(), "Check you read contact permissions", Toast.LENGTH_SHORT).show();
            stopSelf(startId);
        } else {
            // Phone rows come one per number, so a contact with a mobile and a work number becomes
            // two Contact entries with the same name.
            Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
            List<Contact> contacts = new ArrayList<Contact>();
            while (phones.moveToNext()) {
                String name = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                contacts.add(new Contact(name, phoneNumber));
            }
            phones.close();
            Gson gson = new Gson();
            ContactWrapper contactWrapper = new ContactWrapper(contacts);
            String json = gson.toJson(contactWrapper);
            Log.v("TAG", json);
            // With flags false, true, only AddCookiesInterceptor is installed on this client, not
            // ReceivedCookiesInterceptor.
            RestAdapter restAdapter = new RestAdapter(getApplicationContext(), false, true);
            // On Android, Retrofit delivers these callbacks on the main thread, so the Toasts and
            // bulkInsert below also run there.
            restAdapter.upload(json).enqueue(new Callback() {
                @Override
                public void onResponse(Response response, Retrofit retrofit) {
                    // A rejected upload ends the sync, so nothing is downloaded
                    if (!response.isSuccess()) {
                        stopSelf(startId);
                        return;
                    }
                    restAdapter.download().enqueue(new Callback<ContactResponse>() {
                        @Override
                        public void onResponse(Response<ContactResponse> response, Retrofit retrofit) {
                            // An unsuccessful reply, or one without data, inserts nothing but
                            // still ends the request.
                            if (response != null && response.body() != null && response.body().data != null) {
                                getContentResolver().bulkInsert(ContactContract.ContactEntry.CONTENT_URI,
                                        contentValuesFromArray(response.body().data.contacts));
                            }
                            // stopSelf(startId) stops the service only if no later start request
                            // has arrived, so overlapping syncs each get to finish first.
                            stopSelf(startId);
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            Toast.makeText(getApplicationContext(), R.string.server_error, Toast.LENGTH_SHORT).show();
                            stopSelf(startId);
                        }
                    });
                }

                @Override
                public void onFailure(Throwable t) {
                    Toast.makeText(getApplicationContext(), R.string.server_error, Toast.LENGTH_SHORT).show();
                    stopSelf(startId);
                }
            });
        }
        // If the process is killed mid-sync, the system does not restart the service for this
        // request.
        return Service.START_NOT_STICKY;
    }

    /**
     * Turns each Contact into one ContentValues row with name and phone columns and keeps list
     * order; an empty list gives an empty array, so bulkInsert gets no rows.
     */
    private ContentValues[] contentValuesFromArray(List<Contact> list) {
        Vector<ContentValues> contentValues = new Vector<>();
        for (Contact c : list) {
            ContentValues values = new ContentValues();
            values.put(ContactContract.ContactEntry.CONTACT_NAME, c.getName());
            values.put(ContactContract.ContactEntry.CONTACT_PHONE, c.getPhone());
            contentValues.add(values);
        }
        return contentValues.toArray(new ContentValues[contentValues.size()]);
    }
}
