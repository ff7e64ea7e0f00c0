/*
 * Shows the contacts kept by ContactProvider in a two-line list sorted by name, and starts
 * ContactsSyncService to fill them. The sync starts at once when READ_CONTACTS is already held, or
 * later from onRequestPermissionsResult once the user grants it. The list's cursor is tied to the
 * provider's notification URI, so rows appear as the sync stores them. A receiver for the logout
 * action finishes the screen; it is registered in onCreate and unregistered in onDestroy, where
 * the list's cursor is also closed.
 */
package com.pelrono.phoneclone;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.pelrono.phoneclone.data.ContactContract;
import com.pelrono.phoneclone.sync.ContactsSyncService;

/**
 * Lists the contacts stored on the phone and starts the sync that fills them from the server.
 */
public class ContactActivity extends AppCompatActivity {

    /**
     * Request code that onRequestPermissionsResult matches to tell this permission answer from
     * others.
     */
    private static final int READ_CONTACTS_REQUEST = 1;

    private SimpleCursorAdapter adapter;
    BroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);

        // The adapter requeries its cursor whenever the sync stores more contacts
        adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2,
                getContentResolver().query(ContactContract.ContactEntry.CONTENT_URI, null, null, null,
                        ContactContract.ContactEntry.CONTACT_NAME),
                new String[]{ContactContract.ContactEntry.CONTACT_NAME, ContactContract.ContactEntry.CONTACT_PHONE},
                new int[]{android.R.id.text1, android.R.id.text2});
        ((ListView)findViewById(R.id.contact_list)).setAdapter(adapter);

        findViewById(R.id.settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ContactActivity.this, SettingActivity.class));
            }
        });

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            startService(new Intent(this, ContactsSyncService.class));
        } else {
            // Without the permission no sync is started here; it can only start from
            // onRequestPermissionsResult after the user grants it.
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, READ_CONTACTS_REQUEST);
        }

        // Registered for the whole life of the screen, not only while resumed, so a logout from
        // the settings screen on top of it closes it too.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        registerReceiver(broadcastReceiver, new IntentFilter("com.pelrono.ACTION_LOGOUT"));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // READ_CONTACTS is the only permission asked, so its result is the first one; an empty
        // result array, as when the request is cancelled, starts nothing.
        if (requestCode == READ_CONTACTS_REQUEST && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startService(new Intent(this, ContactsSyncService.class));
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration made in onCreate; without it the receiver would outlive this
        // activity.
        unregisterReceiver(broadcastReceiver);
        // Closes the cursor queried in onCreate, ending its hold on the database and its change
        // notifications.
        adapter.getCursor().close();
        super.onDestroy();
    }
}
