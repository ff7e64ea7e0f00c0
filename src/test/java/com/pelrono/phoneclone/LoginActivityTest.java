/*
 * Drives LoginActivity through Robolectric: right and wrong passwords, empty fields, the message
 * passed in the intent, and the forgot-password dialog.
 */
package com.pelrono.phoneclone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrono.phoneclone.credentials.CredentialsManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends ServerTestCase {

    /**
     * Opens a fresh LoginActivity, types both fields and presses login; the caller checks the
     * returned activity, often after waiting for the asynchronous answer.
     */
    private LoginActivity logInWith(String userName, String password) {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) activity.findViewById(R.id.user_name)).setText(userName);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.login).performClick();
        return activity;
    }

    @Test
    public void goodCredentialsOpenContactsAndWrongOnesShowTheServersMessage() throws Exception {
        logIn("ann");
        CredentialsManager credentialsManager = CredentialsManager.getCredentialsManager(app);
        // Clearing the credentials and cookies first means the final hasLoggedIn check can only
        // pass through the logins below.
        credentialsManager.logout();

        LoginActivity wrong = logInWith("ann", "wrong");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast text is the server's own message from an ERROR status, and the screen stays
        // open.
        assertEquals("Wrong user name or password", ShadowToast.getTextOfLatestToast());
        assertFalse(wrong.isFinishing());

        LoginActivity good = logInWith("ann", "secret");
        // An OK status finishes the screen, starts ContactActivity and saves the credentials.
        waitFor(good::isFinishing);
        assertEquals(ContactActivity.class.getName(), shadowOf(good).getNextStartedActivity().getComponent().getClassName());
        assertTrue(credentialsManager.hasLoggedIn());
    }

    @Test
    public void emptyFieldsGetTheirErrors() {
        // Field errors are set synchronously, so no waiting is needed; this needs a connected
        // network, because LoginActivity checks it before the fields.
        LoginActivity activity = logInWith("", "secret");
        assertEquals(app.getString(R.string.empty_user_name), ((EditText) activity.findViewById(R.id.user_name)).getError());
        activity = logInWith("ann", "");
        assertEquals(app.getString(R.string.empty_password), ((EditText) activity.findViewById(R.id.password)).getError());
    }

    @Test
    public void showsTheSessionEndedMessage() {
        // The message is passed under the message_key resource, the same key that LoginActivity
        // reads.
        Intent intent = new Intent(app, LoginActivity.class).putExtra(app.getString(R.string.message_key), app.getString(R.string.session_end));
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        assertEquals(app.getString(R.string.session_end), ((TextView) activity.findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void forgotPasswordAsksForTheEmailAndShowsTheAnswer() throws Exception {
        logIn("ann");
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        activity.findViewById(R.id.forgot_password).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText email = dialog.findViewById(R.id.name_update);
        // Pressing send with no email must neither close the dialog nor send anything.
        dialog.findViewById(R.id.send).performClick();
        assertEquals(app.getString(R.string.empty_email), email.getError());
        assertTrue(dialog.isShowing());

        email.setText("ann@example.com");
        dialog.findViewById(R.id.send).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast shows the body's message field as the server returned it.
        assertEquals("A reset mail was sent to ann@example.com", ShadowToast.getTextOfLatestToast());
    }
}
