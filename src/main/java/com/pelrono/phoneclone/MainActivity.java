/*
 * Acts as the launch screen. When stored credentials say the user has logged in, it asks the
 * server for the profile behind a progress dialog and routes on the HTTP status. Otherwise it
 * shows the login, register and learn-more choices. A 200 opens the contacts screen and closes
 * this one, and a 401 clears the cached contacts table and the stored credentials before showing
 * the choices. The layout is set only in setContent, so while the profile request is in flight the
 * screen has no content view of its own, only the dialog.
 */
package com.pelrono.phoneclone;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import com.crashlytics.android.Crashlytics;
import com.pelrono.phoneclone.api.RestAdapter;
import com.pelrono.phoneclone.credentials.CredentialsManager;
import com.pelrono.phoneclone.data.ContactContract;
import com.pelrono.phoneclone.model.ApiResponse;

import io.fabric.sdk.android.Fabric;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class MainActivity extends AppCompatActivity implements View.OnClickListener{

    private Button login;
    private Button register;
    private TextView learnMore;
    /**
     * Built in initDialog before the login check, so both callbacks can dismiss it; it is shown
     * only when a profile request is made.
     */
    private ACProgressFlower dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Start Fabric for crash reporting
        Fabric.with(this, new Crashlytics());

        //Get the stored user credentials
        final CredentialsManager credentialsManager = CredentialsManager.getCredentialsManager(getApplicationContext());

        // Initialized progress dialog
        initDialog();

        //checked if user has login successfully
        if (credentialsManager.hasLoggedIn()) {
            dialog.show();

            // The flag pair false,true is the one every authenticated call in these files passes;
            // registration passes true,false instead.
            RestAdapter mRestAdapter = new RestAdapter(this.getApplicationContext(),false,true);
            mRestAdapter.profile().enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(Response<ApiResponse> response, Retrofit retrofit) {
                    dialog.dismiss();

                    // Only the status code decides the route; the response body is not read here.
                    int code = response.code();
                    if (code == 200){
                        Intent in = new Intent(MainActivity.this, ContactActivity.class);
                        startActivity(in);
                        // Finishing keeps the launch screen off the back stack, so back from the
                        // contacts screen does not land here again.
                        finish();
                    }
                    else if(code==401){
                        // The cached contacts are removed before the credentials are dropped, so
                        // rows from the rejected session do not stay on the device for the next
                        // user.
                        getContentResolver().delete(ContactContract.ContactEntry.CONTENT_URI,null,null);
                        credentialsManager.logout();
                        setContent();
                    }
                    // Any other answer, such as a server error, says nothing of the session, so
                    // it stays and only the choices are shown.
                    else {
                        setContent();
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    dialog.dismiss();
                    // A failed request, such as no connectivity, keeps the session and the
                    // cached contacts.
                    setContent();
                }
            });

        }else{
            // seting the content of the activity
            setContent();
        }


    }


    /**
     * Inflates the choice screen and binds all three views to this activity's onClick. It runs
     * either straight from onCreate or from a Retrofit callback, which on Android is delivered on
     * the main thread, so touching views here is allowed.
     */
    private void setContent(){
        setContentView(R.layout.activity_main);

        login = (Button)findViewById(R.id.login);
        register = (Button)findViewById(R.id.registration);
        learnMore = (TextView)findViewById(R.id.learn_more);

        login.setOnClickListener(this);
        register.setOnClickListener(this);
        learnMore.setOnClickListener(this);
    }

    private void initDialog(){
        dialog = new ACProgressFlower.Builder(this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .text("loading...")
                .fadeColor(Color.DKGRAY).build();
    }

    /**
     * Asks for a 32-bit RGBA window surface once the window is attached, before anything is drawn
     * into it.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        Window window = getWindow();
        window.setFormat(PixelFormat.RGBA_8888);
    }


    @Override
    public void onClick(View view) {
        // Login and registration finish this activity, so it is gone once the user leaves; learn
        // more does not, so back from that screen returns here.
        switch (view.getId()){
            case R.id.login:

                // starting the login activity
                Intent in = new Intent(this, LoginActivity.class);
                startActivity(in);
                finish();
                break;

            case R.id.registration:

                // starting the register activity
                Intent in1 = new Intent(this, RegisterActivity.class);
                startActivity(in1);
                finish();
                break;
            case R.id.learn_more:

                // starting learnmore activity activity
                Intent in2 = new Intent(this, LearnMoreActivity.class);
                startActivity(in2);
                break;
        }
    }

}
