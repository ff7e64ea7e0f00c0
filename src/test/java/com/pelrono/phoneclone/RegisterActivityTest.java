/*
 * Checks RegisterActivity through its form: the validation of each field, a password mismatch, the
 * offline case, a successful registration that starts a session and opens the contact list, a
 * taken user name, a server that is down, and the link to login.
 */
package com.pelrono.phoneclone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.pelrono.phoneclone.api.RestAdapter;
import com.pelrono.phoneclone.credentials.CredentialsManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class RegisterActivityTest extends ServerTestCase {

    /**
     * Opens a fresh RegisterActivity, fills all five fields in order and presses register,
     * returning the activity for checks.
     */
    private RegisterActivity fill(String name, String userName, String password, String confirm, String email) {
        RegisterActivity activity = Robolectric.setupActivity(RegisterActivity.class);
        ((EditText) activity.findViewById(R.id.name)).setText(name);
        ((EditText) activity.findViewById(R.id.user_name)).setText(userName);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        ((EditText) activity.findViewById(R.id.conf_password)).setText(confirm);
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        activity.findViewById(R.id.registerButton).performClick();
        return activity;
    }

    private CharSequence error(RegisterActivity activity, int id) {
        return ((EditText) activity.findViewById(id)).getError();
    }

    @Test
    public void eachFieldIsCheckedBeforeAnythingIsSent() {
        // Each line empties one field, leaves the rest valid, and expects that field's own error.
        assertEquals(app.getString(R.string.empty_name), error(fill("", "ann", "pw", "pw", "a@b.c"), R.id.name));
        assertEquals(app.getString(R.string.empty_user_name), error(fill("Ann", "", "pw", "pw", "a@b.c"), R.id.user_name));
        assertEquals(app.getString(R.string.empty_password), error(fill("Ann", "ann", "", "pw", "a@b.c"), R.id.password));
        assertEquals(app.getString(R.string.confirm_password), error(fill("Ann", "ann", "pw", "", "a@b.c"), R.id.conf_password));
        assertEquals(app.getString(R.string.empty_email), error(fill("Ann", "ann", "pw", "pw", ""), R.id.email));
        // "pw" and "PW" differ only in case; this still counts as a mismatch and shows a toast
        // instead of a field error.
        fill("Ann", "ann", "pw", "PW", "a@b.c");
        assertEquals(app.getString(R.string.different_password), ShadowToast.getTextOfLatestToast());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removing the active network means no connection for the next fill; its fields are all
        // valid, so only the network can stop it.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        RegisterActivity offline = fill("Ann", "ann", "pw", "pw", "a@b.c");
        assertEquals(app.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(offline).getNextStartedActivity());
        // Offline nothing is sent: no screen opens and no credentials are saved.
        assertFalse(CredentialsManager.getCredentialsManager(app).hasLoggedIn());
    }

    @Test
    public void goodFormStartsTheSessionAndOpensContacts() throws Exception {
        RegisterActivity activity = fill("Ann", "ann", "pw", "pw", "ann@example.com");
        waitFor(activity::isFinishing);
        assertEquals(ContactActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(CredentialsManager.getCredentialsManager(app).hasLoggedIn());
        // A 200 from profile shows that the session from registration is in force for later calls.
        assertEquals(200, new RestAdapter(app, false, true).profile().execute().code());

        // The same user name ann with other details: the server's refusal text is shown and the
        // screen stays open.
        RegisterActivity taken = fill("Bea", "ann", "pw2", "pw2", "bea@example.com");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The user name ann is taken", ShadowToast.getTextOfLatestToast());
        assertFalse(taken.isFinishing());
    }

    @Test
    public void serverDownShowsServerError() throws Exception {
        // With the server gone there is no server message, so the app's own server_error text
        // shows.
        stopServerNow();
        fill("Ann", "ann", "pw", "pw", "ann@example.com");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.server_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginLinkOpensLogin() {
        RegisterActivity activity = Robolectric.setupActivity(RegisterActivity.class);
        activity.findViewById(R.id.login_link).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
