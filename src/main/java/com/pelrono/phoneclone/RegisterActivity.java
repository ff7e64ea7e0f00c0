/*
 * Collects the sign-up fields, checks them locally in a fixed order, then posts them to the
 * server. On an OK status it stores the username and password and opens the contacts screen. Each
 * failed check leaves the switch with break after marking its field or showing a toast, so one tap
 * reports only the first problem and sends nothing. The connectivity check runs before any field
 * check, so no field errors appear while offline. The progress dialog is shown only after every
 * check passes and is dismissed in both callbacks.
 */
package com.pelrono.phoneclone;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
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

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText name;
    private EditText userName;
    private EditText password;
    private EditText confirmPassword;
    private EditText email;
    private Button register;
    private TextView login;
    /**
     * Shown only after every check has passed, and dismissed first in both the response and
     * failure callbacks.
     */
    private ACProgressFlower dialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        initDialog();

        name = (EditText)findViewById(R.id.name);
        userName = (EditText)findViewById(R.id.user_name);
        password = (EditText)findViewById(R.id.password);
        confirmPassword = (EditText)findViewById(R.id.conf_password);
        email = (EditText)findViewById(R.id.email);
        register = (Button)findViewById(R.id.registerButton);
        login = (TextView)findViewById(R.id.login_link);

        register.setOnClickListener(this);
        login.setOnClickListener(this);
    }

    private void initDialog(){
        dialog = new ACProgressFlower.Builder(this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .text("Registration...")
                .fadeColor(Color.DKGRAY).build();
    }

    /**
     * Uses the application context, so it can also be called from the request callbacks without
     * tying the toast to this screen.
     */
    public void makeToast(String message){
        Toast.makeText(getApplicationContext(),message,Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.registerButton:
                // checked for network connection
                if(!Utils.isConnectingToInternet(getApplicationContext())){
                    makeToast(getString(R.string.no_internet));
                    break;
                }

                // check for all fields
                //Check for empty name
                String nameText = name.getText().toString();
                // The same pattern follows for every field: mark the field with setError and
                // break, which skips all later checks and the request.
                if (Utils.isEmptyField(nameText)){
                    name.setError(getString(R.string.empty_name));
                    break;
                }

                //Check for empty username
                final String userNameText = userName.getText().toString();
                if (Utils.isEmptyField(userNameText)){
                    userName.setError(getString(R.string.empty_user_name));
                    break;
                }

                //Check for empty password
                final String passwordText = password.getText().toString();
                if (Utils.isEmptyField(passwordText)){
                    password.setError(getString(R.string.empty_password));
                    break;
                }

                //Check if password match with confirm password
                String confPasswordText = confirmPassword.getText().toString();
                // An empty confirmation gets its own field error first, so the mismatch toast
                // below only fires when both password fields have text.
                if (Utils.isEmptyField(confPasswordText)){
                    confirmPassword.setError(getString(R.string.confirm_password));
                    break;
                }

                // Exact, case-sensitive comparison: "secret" and "Secret" count as different and
                // stop the request.
                if (!passwordText.equals(confPasswordText)){
                    makeToast(getString(R.string.different_password));
                    break;
                }

                //Check for empty email
                final String emailText = email.getText().toString();
                if (Utils.isEmptyField(emailText)){
                    email.setError(getString(R.string.empty_email));
                    break;
                }

                dialog.show();

                // This call passes the flag pair true,false, unlike the false,true used by the
                // calls made after login.
                RestAdapter mRestAdapter = new RestAdapter(this.getApplicationContext(), true,false);

                // The arguments go as username, name, password, email, which is not the order the
                // fields are checked in; keep this order if the signature is changed.
                Call<ApiResponse> call = mRestAdapter.registration(userNameText,nameText,passwordText,emailText);
                call.enqueue(new Callback<ApiResponse>() {
                    @Override
                    public void onResponse(Response<ApiResponse> response, Retrofit retrofit) {
                        dialog.dismiss();
                        // isSuccess is true only for 2xx codes; for any other code the dialog is
                        // closed and nothing else happens.
                        if (response.isSuccess()){

                            String status = response.body().status;
                            String message = response.body().message;
                            // The server's status string picks the outcome: "ERROR" shows its
                            // message, "OK" logs the user in, and any other value leaves the form
                            // as it is.
                            if (status.equals("ERROR")){
                                makeToast(message);
                            }else if(status.equals("OK")){

                                final CredentialsManager credentialsManager = CredentialsManager.getCredentialsManager(RegisterActivity.this.getApplicationContext());
                                // The entered username and password are kept only after the server
                                // has answered OK.
                                credentialsManager.setUserCredentials(userNameText,passwordText);

                                Intent in = new Intent(getApplicationContext(), ContactActivity.class);
                                startActivity(in);
                                // Finishing drops the form from the back stack, so back from the
                                // contacts screen does not reopen it.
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

            // The login link does not finish this screen, so back from the login screen returns to
            // the form with the entered text kept.
            case R.id.login_link:

                // starting Login activity
                Intent in = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(in);
                break;
        }
    }

}
