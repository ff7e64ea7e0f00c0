/*
 * Shows the settings list and turns a tap on rows 0 to 4 into a server call: back up the contacts,
 * send a feature suggestion from a dialog, delete the server copy of the contacts, delete the
 * account, or log out. All five calls share one progress dialog and the same 401 handling: the
 * stored credentials are cleared, a logout broadcast goes out, and the login screen opens with a
 * session-ended message. Account deletion and logout also wipe the local contacts table and the
 * credentials when a body comes back. A receiver registered from onResume to onPause closes this
 * screen on any logout broadcast, including one it sent itself.
 */
package com.pelrono.phoneclone;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import com.pelrono.phoneclone.adapter.SettingsAdapter;
import com.pelrono.phoneclone.api.RestAdapter;
import com.pelrono.phoneclone.credentials.CredentialsManager;
import com.pelrono.phoneclone.data.ContactContract;
import com.pelrono.phoneclone.model.ApiResponse;
import com.pelrono.phoneclone.utility.Utils;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class SettingActivity extends AppCompatActivity{

    private RecyclerView recyclerView;
    private ImageButton share;
    /**
     * One dialog is shared by all five operations; each show and dismiss is guarded by isShowing,
     * so a second tap while a request runs does not stack another dialog.
     */
    ACProgressFlower progressDialog;
    /**
     * Created anew in every onResume and unregistered in onPause, so it exists only while this
     * screen is in the foreground.
     */
    BroadcastReceiver broadcastReceiver;
    IntentFilter intentFilter;
    private ImageButton arrowBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        //Initialized share button
        share = (ImageButton)findViewById(R.id.shareButton);
        // Opens the system chooser with a plain-text subject and body, so any app that accepts
        // ACTION_SEND text can receive it.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "The Easiest way to ACCESS, TRANSFER & RESTORE your contacts anytime,anywhere!\nhttps://play.google.com/store/apps/details?id=com.pelrono.phoneclone";
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Phone Clone");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share via"));
            }
        });

        //Initialized recylerview
        recyclerView = (RecyclerView)findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        //Initialized progress dialog
        initDialog();

        //Initialized adapter
        SettingsAdapter settingsAdapter = new SettingsAdapter(getApplicationContext());
        // The position is the row index in SettingsAdapter, so rows 0 to 4 must keep the order the
        // switch below expects; any other position does nothing.
        settingsAdapter.setClickListener(new SettingsAdapter.ClickListener() {
            @Override
            public void onClick(View view, int position) {

                // Connectivity is checked before the switch, so offline taps only toast and no
                // dialog or request starts.
                if(!Utils.isConnectingToInternet(getApplicationContext())){
                    makeToast(getString(R.string.no_internet));
                }else{
                    //Based on the position perform an operation
                    switch (position){
                        // Backup: sendContacts takes no arguments here, and the server's reply
                        // message is shown as it comes.
                        case 0:{
                            //Backup function
                            if (!progressDialog.isShowing())
                                progressDialog.show();
                            RestAdapter mRestAdapter = new RestAdapter(getApplicationContext(),false,true);
                            mRestAdapter.sendContacts().enqueue(new Callback<ApiResponse>() {
                                @Override
                                public void onResponse(Response<ApiResponse> response, Retrofit retrofit) {

                                    // The dialog is closed before the response is read, so it
                                    // never stays up whatever the status.
                                    if (progressDialog.isShowing())
                                        progressDialog.dismiss();

                                    if (response != null){
                                        // A 401 means the server rejected the session: credentials
                                        // are cleared, the logout broadcast is sent, and the login
                                        // screen opens with the session-ended text attached.
                                        if (response.code() == 401){
                                            final CredentialsManager credentialsManager = CredentialsManager.getCredentialsManager(getApplicationContext());
                                            credentialsManager.logout();
                                            // The broadcast also reaches this screen's own
                                            // receiver while it is resumed, which finishes it; the
                                            // finish() below covers the case where it is not
                                            // registered.
                                            sendLogout();
                                            Intent im = new Intent(SettingActivity.this, LoginActivity.class);
                                            // The session-ended text travels under the key held in
                                            // the message_key string resource.
                                            im.putExtra(getString(R.string.message_key),getString(R.string.session_end));
                                            startActivity(im);
                                            finish();
                                        }else if (response.body() != null){
                                            makeToast(response.body().message);
                                        }
                                    }


                                }

                                @Override
                                public void onFailure(Throwable t) {

                                    if (progressDialog.isShowing())
                                        progressDialog.dismiss();

                                    makeToast(getString(R.string.server_error));
                                }
                            });
                        }
                        break;

                        // Only opens the dialog; the request is sent from its send button once the
                        // text is not empty.
                        case 1:
                            //Feature suggestion to server user
                            getDialog().show();
                            break;

                        // Deletes the server copy first and touches the local table only after a
                        // body comes back.
                        case 2:{
                            //Delete all user contacts on server
                            if (!progressDialog.isShowing())
                                progressDialog.show();
                            RestAdapter mRestAdapter = new RestAdapter(getApplicationContext(), false,true);

                            //Delete contact on server
                            mRestAdapter.deleteContacts().enqueue(new Callback<ApiResponse>() {
                                @Override
                                public void onResponse(Response<ApiResponse> response, Retrofit retrofit) {
                                    if (progressDialog.isShowing())
                                        progressDialog.dismiss();

                                    if (response != null){
                                        if (response.code() == 401){
                                            final CredentialsManager credentialsManager = CredentialsManager.getCredentialsManager(getApplicationContext());
                                            credentialsManager.logout();
                                            sendLogout();
                                            Intent im = new Intent(SettingActivity.this, LoginActivity.class);
                                            im.putExtra(getString(R.string.message_key),getString(R.string.session_end));
                                            startActivity(im);
                                            finish();
                                        }else if (response.body() != null){
                                            // delete returns the number of removed rows, so with
                                            // 12 cached contacts the toast reads the server
                                            // message followed by ": 12".
                                            int count = getContentResolver().delete(ContactContract.ContactEntry.CONTENT_URI, null, null );
                                            makeToast(response.body().message + ": " + count);
                                        }
                                    }


                                }

                                @Override
                                public void onFailure(Throwable t) {
                                    if (progressDialog.isShowing())
                                        progressDialog.dismiss();
                                    makeToast(getString(R.string.server_error));
                                }
                            });
                        }
                        break;

                        // Account deletion: any returned body, whatever its status text, leads to
                        // wiping the local contacts and credentials and returning to login.
                        case 3:{
                            //Delete user account permanently
                            if (!progressDialog.isShowing())
                                progressDialog.show();
                            RestAdapter mRestAdapter = new RestAdapter(getApplicationContext(),false,true);
                            mRestAdapter.deleteAccount().enqueue(new Callback<ApiResponse>() {
                                @Override
                                public void onResponse(Response<ApiResponse> response, Retrofit retrofit) {

                                    if (progressDialog.isShowing())
                                        progressDialog.dismiss();

                                    if (response != null){
                                        if (response.code() == 401){
                                            final CredentialsManager credentialsManager = CredentialsManager.getCredentialsManager(getApplicationContext());
                                            credentialsManager.logout();
                                            sendLogout();
                                            Intent im = new Intent(SettingActivity.this, LoginActivity.class);
                                            im.putExtra(getString(R.string.message_key),getString(R.string.session_end));
                                            startActivity(im);
                                            finish();
                                        }else if (response.body() != null){
                                            makeToast(response.body().message);
                                            // The local wipe comes before logout, so cached
                                            // contacts are gone before the user reaches the login
                                            // screen.
                                            getContentResolver().delete(ContactContract.ContactEntry.CONTENT_URI, null, null);
                                            final CredentialsManager credentialsManager = CredentialsManager.getCredentialsManager(getApplicationContext());
                                            credentialsManager.logout();
                                            sendLogout();
                                            Intent im = new Intent(SettingActivity.this, LoginActivity.class);
                                            // No session-ended extra is attached here, unlike the
                                            // 401 path.
                                            startActivity(im);
                                            finish();
                                        }
                                    }


                                }

                                @Override
                                public void onFailure(Throwable t) {

                                    if (progressDialog.isShowing())
                                        progressDialog.dismiss();

                                    makeToast(getString(R.string.server_error));
                                }
                            });
                        }
                        break;

                        // Logout: the server call goes first, so the session is still valid when
                        // it is sent; the local state is cleared only once a body comes back.
                        case 4:{
                            //Logout from current session

                            if (!progressDialog.isShowing())
                                progressDialog.show();
                            RestAdapter mRestAdapter = new RestAdapter(getApplicationContext(),false,true);
                            mRestAdapter.logout().enqueue(new Callback<ApiResponse>() {
                                @Override
                                public void onResponse(Response<ApiResponse> response, Retrofit retrofit) {

                                    if (progressDialog.isShowing())
                                        progressDialog.dismiss();

                                    if (response != null){
                                        if (response.code() == 401){
                                            final CredentialsManager credentialsManager = CredentialsManager.getCredentialsManager(getApplicationContext());
                                            credentialsManager.logout();
                                            sendLogout();
                                            Intent im = new Intent(SettingActivity.this, LoginActivity.class);
                                            im.putExtra(getString(R.string.message_key),getString(R.string.session_end));
                                            startActivity(im);
                                            finish();
                                        }else if (response.body() != null){
                                            // Cached contacts are removed on logout so the next
                                            // account to sign in does not see them.
                                            getContentResolver().delete(ContactContract.ContactEntry.CONTENT_URI, null, null);
                                            makeToast(response.body().message);
                                            final CredentialsManager credentialsManager = CredentialsManager.getCredentialsManager(getApplicationContext());
                                            credentialsManager.logout();
                                            Intent im = new Intent(SettingActivity.this, LoginActivity.class);
                                            // The broadcast goes out before the login screen
                                            // starts, so other listeners for it can close first.
                                            sendLogout();
                                            startActivity(im);
                                            finish();
                                        }

                                    }


                                }

                                @Override
                                public void onFailure(Throwable t) {

                                    if (progressDialog.isShowing())
                                        progressDialog.dismiss();

                                    makeToast(getString(R.string.server_error));
                                }
                            });
                        }
                        break;
                    }
                }

            }
        });
        recyclerView.setAdapter(settingsAdapter);

        // Initilized image button
        arrowBack = (ImageButton)findViewById(R.id.arrowBack);
        arrowBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Sends an implicit broadcast identified only by the action string; it must match the action
     * added to the filter in onResume, or this screen and any other listener will not close.
     */
    private void sendLogout(){
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.pelrono.ACTION_LOGOUT");
        sendBroadcast(broadcastIntent);
    }

    /**
     * Builds a new dialog on each call, so the text field starts empty every time it opens.
     */
    private Dialog getDialog(){
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the user_dialog layout supply the whole visible
        // shape.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.user_dialog);
        final EditText name = (EditText) dialog.findViewById(R.id.name_update);
        Button send = (Button)dialog.findViewById(R.id.send);

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Check for empty message
                String nameText = name.getText().toString();
                // On empty text the dialog stays open with a field error, and no request is sent.
                if (Utils.isEmptyField(nameText))
                    name.setError(getString(R.string.empty_message));
                else{

                    Log.v("Here","Here");

                    // The input dialog is closed before the shared progress dialog appears, so the
                    // two are never shown together.
                    dialog.dismiss();
                    if (!progressDialog.isShowing())
                        progressDialog.show();
                    RestAdapter mRestAdapter = new RestAdapter(getApplicationContext(),false,true);
                    // The subject is fixed and the body is exactly the entered text.
                    mRestAdapter.sendEmail("Feature suggestion",nameText).enqueue(new Callback<ApiResponse>() {
                        @Override
                        public void onResponse(Response<ApiResponse> response, Retrofit retrofit) {

                            if (progressDialog.isShowing())
                                progressDialog.dismiss();

                            if (response != null){
                                if (response.code() == 401){
                                    final CredentialsManager credentialsManager = CredentialsManager.getCredentialsManager(getApplicationContext());
                                    credentialsManager.logout();
                                    sendLogout();
                                    Intent im = new Intent(SettingActivity.this, LoginActivity.class);
                                    im.putExtra(getString(R.string.message_key),getString(R.string.session_end));
                                    startActivity(im);
                                    finish();
                                }else if (response.body() != null){
                                    makeToast(response.body().message);
                                }
                            }

                        }

                        @Override
                        public void onFailure(Throwable t) {

                            if (progressDialog.isShowing())
                                progressDialog.dismiss();
                            makeToast(getString(R.string.server_error));
                        }
                    });
                }
            }
        });

        return dialog;
    }

    /**
     * Built before the adapter listener is set, so every row tap finds it ready.
     */
    private void initDialog(){
        progressDialog = new ACProgressFlower.Builder(this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .text("loading...")
                .fadeColor(Color.DKGRAY).build();
    }

    /**
     * Uses the application context, so it can be called from the request callbacks.
     */
    public void makeToast(String message){
        Toast.makeText(getApplicationContext(),message,Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onResume() {

        // Registration is paired with unregisterReceiver in onPause; the filter holds only the
        // logout action, the same one sendLogout uses.
        intentFilter = new IntentFilter();
        intentFilter.addAction("com.pelrono.ACTION_LOGOUT");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any logout broadcast closes this screen, whichever screen sent it.
                finish();
            }
        };
        registerReceiver(broadcastReceiver,intentFilter);
        super.onResume();
    }

    @Override
    protected void onPause() {

        // Unregisters the receiver made in the last onResume; while paused, this screen no longer
        // hears logout broadcasts.
        unregisterReceiver(broadcastReceiver);
        super.onPause();
    }
}
