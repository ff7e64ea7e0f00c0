/*
 * Signs a user in against the server. The login button first checks the network, then checks that
 * both fields hold text, then sends the login through RestAdapter while a progress dialog shows.
 * An OK status saves the user name and password with CredentialsManager, opens ContactActivity and
 * closes this screen; an ERROR status shows the server's message. The registration button opens
 * RegisterActivity, and the forgot-password link opens a dialog that sends a reset request for an
 * email.
 */
package com.pelrono.phoneclone;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import com.pelrono.phoneclone.api.RestAdapter;
import com.pelrono.phoneclone.credentials.CredentialsManager;
import com.pelrono.phoneclone.model.ApiResponse;
import com.pelrono.phoneclone.utility.Utils;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Signs an existing user in; on success stores the credentials and opens the contact list.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText userName;
    private EditText password;
    /**
     * One progress dialog is shared by the login and the reset request; every callback dismisses
     * it, on success and on failure.
     */
    private ACProgressFlower dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        initDialog();

        userName = (EditText)findViewById(R.id.user_name);
        password = (EditText)findViewById(R.id.password);
        findViewById(R.id.login).setOnClickListener(this);
        findViewById(R.id.registration).setOnClickListener(this);
        findViewById(R.id.forgot_password).setOnClickListener(this);

        // Shown when another screen sent the user here, e.g. after the session ended
        String message = getIntent().getStringExtra(getString(R.string.message_key));
        // The extra is looked up under the string resource message_key, so the sender must use the
        // same key; with no extra the message view keeps its layout text.
        if (message != null) {
            ((TextView)findViewById(R.id.message)).setText(message);
        }
    }

    private void initDialog(){
        dialog = new ACProgressFlower.Builder(this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .text("Login...")
                .fadeColor(Color.DKGRAY).build();
    }

    /**
     * Uses the application context, so a toast from a callback that arrives late needs no live
     * activity window.
     */
    public void makeToast(String message){
        Toast.makeText(getApplicationContext(),message,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.login:
                // The network is checked before the fields, so when offline no field gets an error
                // mark; each failed check leaves this case with break and sends nothing.
                if(!Utils.isConnectingToInternet(getApplicationContext())){
                    makeToast(getString(R.string.no_internet));
                    break;
                }

                final String userNameText = userName.getText().toString();
                // Whitespace-only input counts as empty, e.g. "  " sets this error.
                if (Utils.isEmptyField(userNameText)){
                    userName.setError(getString(R.string.empty_user_name));
                    break;
                }

                final String passwordText = password.getText().toString();
                if (Utils.isEmptyField(passwordText)){
                    password.setError(getString(R.string.empty_password));
                    break;
                }

                dialog.show();

                RestAdapter mRestAdapter = new RestAdapter(this.getApplicationContext(), true, false);
                // enqueue sends the call asynchronously and delivers the callback later, so the
                // credentials saved on success are the captured userNameText and passwordText, not
                // whatever the fields hold by then.
                mRestAdapter.login(userNameText, passwordText).enqueue(new Callback<ApiResponse>() {
                    @Override
                    public void onResponse(Response<ApiResponse> response, Retrofit retrofit) {
                        dialog.dismiss();
                        // A non-2xx answer, or a status other than ERROR and OK, only closes the
                        // progress dialog.
                        if (response.isSuccess()){
                            String status = response.body().status;
                            if (status.equals("ERROR")){
                                makeToast(response.body().message);
                            }else if(status.equals("OK")){
                                // Credentials are saved before ContactActivity starts, and finish
                                // takes the login screen off the back stack.
                                CredentialsManager.getCredentialsManager(getApplicationContext())
                                        .setUserCredentials(userNameText, passwordText);
                                startActivity(new Intent(getApplicationContext(), ContactActivity.class));
                                finish();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        dialog.dismiss();
                        makeToast(getString(R.string.server_error));
                    }
                });
                break;

            case R.id.registration:
                startActivity(new Intent(getApplicationContext(), RegisterActivity.class));
                break;

            case R.id.forgot_password:
                getForgotPasswordDialog().show();
                break;
        }
    }

    /**
     * Asks for the account's email and shows the server's answer to the reset request.
     */
    private Dialog getForgotPasswordDialog(){
        // A new dialog is built on each click, so its email field starts empty every time.
        final Dialog forgotDialog = new Dialog(this);
        forgotDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        forgotDialog.setContentView(R.layout.user_dialog);
        final EditText email = (EditText) forgotDialog.findViewById(R.id.name_update);
        // The user_dialog layout's name_update field is reused for the email; only its hint
        // changes.
        email.setHint(R.string.email);
        Button send = (Button) forgotDialog.findViewById(R.id.send);

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String emailText = email.getText().toString();
                // An empty email keeps the dialog open with an error and sends nothing.
                if (Utils.isEmptyField(emailText)){
                    email.setError(getString(R.string.empty_email));
                    return;
                }
                // The input dialog closes before the request is sent, and the shared progress
                // dialog covers the wait.
                forgotDialog.dismiss();
                dialog.show();
                // A null body, as for an HTTP error answer, shows no toast; a body's message is
                // shown whatever its status.
                new RestAdapter(getApplicationContext(), false, false).forgotPassword(emailText)
                        .enqueue(new Callback<ApiResponse>() {
                    @Override
                    public void onResponse(Response<ApiResponse> response, Retrofit retrofit) {
                        dialog.dismiss();
                        if (response.body() != null){
                            makeToast(response.body().message);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        dialog.dismiss();
                        makeToast(getString(R.string.server_error));
                    }
                });
            }
        });
        return forgotDialog;
    }
}
