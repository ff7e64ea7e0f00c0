/*
 * Holds one shared instance tied to the application context. The login screen saves the user name
 * and password through it, and logout removes them together with the cookies that the interceptors
 * keep in the same preference file.
 */
package com.pelrono.phoneclone.credentials;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the signed-in user's credentials and the server's session cookies in the app's
 * preferences.
 */
public class CredentialsManager {
    public static final String PREFERENCES = "credentials";
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String COOKIES = "cookies";

    private static CredentialsManager credentialsManager;

    private final Context context;
    private final SharedPreferences preferences;

    private CredentialsManager(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that concurrent callers get one instance; a new one is made only when the
     * caller's application context differs from the one held.
     */
    public static synchronized CredentialsManager getCredentialsManager(Context context) {
        Context appContext = context.getApplicationContext();
        if (credentialsManager == null || credentialsManager.context != appContext) {
            credentialsManager = new CredentialsManager(appContext);
        }
        return credentialsManager;
    }

    public void setUserCredentials(String username, String password) {
        preferences.edit().putString(USERNAME, username).putString(PASSWORD, password).apply();
    }

    public boolean hasLoggedIn() {
        // Both keys must exist; their values are not checked, so saved empty strings still count
        // as logged in.
        return preferences.contains(USERNAME) && preferences.contains(PASSWORD);
    }

    public void logout() {
        // The cookies go too, so the next request carries no old session.
        preferences.edit().remove(USERNAME).remove(PASSWORD).remove(COOKIES).apply();
    }
}
