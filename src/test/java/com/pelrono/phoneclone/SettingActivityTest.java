/*
 * Clicks the settings rows of SettingActivity under Robolectric against the ServerStub, then
 * checks the toast, the local contacts table, the saved credentials and the login screen that each
 * action leaves behind. From the tests, rows 0 to 4 are send contacts, suggestion, delete
 * contacts, delete account and logout. Actions that reach the server finish asynchronously, so
 * their results are read through waitFor, which idles the main looper until the toast or finish
 * appears.
 */
package com.pelrono.phoneclone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrono.phoneclone.api.RestAdapter;
import com.pelrono.phoneclone.credentials.CredentialsManager;
import com.pelrono.phoneclone.data.ContactContract.ContactEntry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingActivityTest extends ServerTestCase {

    private SettingActivity activity;

    /**
     * Each call builds a new activity, so a test that clicks twice gets two screens. The toast
     * reset keeps toast() from returning a text left by an earlier click or activity.
     */
    private void clickRow(int position) {
        activity = Robolectric.setupActivity(SettingActivity.class);
        ShadowToast.reset();
        ViewGroup rows = activity.findViewById(R.id.recyclerview);
        rows.getChildAt(position).performClick();
    }

    /**
     * Polls until a toast has been shown since the last reset, failing after waitFor's limit of
     * 500 rounds of 10 ms.
     */
    private String toast() throws InterruptedException {
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Inserts count rows through the app's content provider, named Bob 0, Bob 1 and so on, for the
     * delete actions to remove.
     */
    private void storeLocalContacts(int count) {
        ContentValues[] contacts = new ContentValues[count];
        for (int i = 0; i < count; i++) {
            contacts[i] = new ContentValues();
            contacts[i].put(ContactEntry.CONTACT_NAME, "Bob " + i);
            contacts[i].put(ContactEntry.CONTACT_PHONE, "555 010" + i);
        }
        app.getContentResolver().bulkInsert(ContactEntry.CONTENT_URI, contacts);
    }

    private int localContacts() {
        try (Cursor cursor = app.getContentResolver().query(ContactEntry.CONTENT_URI, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    /**
     * Called after an action that should end the session. It consumes the next started activity,
     * so a second call expects a second start of the login screen.
     */
    private Intent loginOpened() {
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertFalse(CredentialsManager.getCredentialsManager(app).hasLoggedIn());
        return login;
    }

    @Test
    public void rowsShowTheirTitles() {
        activity = Robolectric.setupActivity(SettingActivity.class);
        ViewGroup rows = activity.findViewById(R.id.recyclerview);
        assertEquals(5, rows.getChildCount());
        assertEquals(app.getString(R.string.logout),
                ((TextView) rows.getChildAt(4).findViewById(R.id.settings_title)).getText().toString());
    }

    @Test
    public void sendContactsShowsTheServersMessage() throws Exception {
        logIn("ann");
        clickRow(0);
        assertEquals("Your contacts were sent to ann@example.com", toast());
    }

    @Test
    public void suggestionNeedsTextThenIsSent() throws Exception {
        logIn("ann");
        clickRow(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText text = dialog.findViewById(R.id.name_update);
        dialog.findViewById(R.id.send).performClick();
        assertEquals(app.getString(R.string.empty_message), text.getError());
        assertTrue(dialog.isShowing());

        text.setText("Dark mode");
        dialog.findViewById(R.id.send).performClick();
        assertEquals("Thank you, your message was sent", toast());
    }

    @Test
    public void deleteContactsCountsTheLocalOnesRemoved() throws Exception {
        logIn("ann");
        storeLocalContacts(3);
        clickRow(2);
        // The server's reply is just Contacts deleted, so the 3 here is the number of local rows
        // the app removed, matching the three stored above.
        assertEquals("Contacts deleted: 3", toast());
        assertEquals(0, localContacts());
    }

    @Test
    public void deleteAccountClearsEverythingAndOpensLogin() throws Exception {
        logIn("ann");
        storeLocalContacts(1);
        clickRow(3);
        assertEquals("Account deleted", toast());
        assertEquals(0, localContacts());
        assertNull(loginOpened().getStringExtra(app.getString(R.string.message_key)));
        // A fresh login with the old password gives ERROR because the server dropped the account,
        // not just the session.
        assertEquals("ERROR", new RestAdapter(app, true, false).login("ann", "secret").execute().body().status);
    }

    @Test
    public void logoutClearsEverythingAndClosesOtherScreens() throws Exception {
        logIn("ann");
        storeLocalContacts(1);
        // Built before the click so the test can check that logging out from settings also
        // finishes this other screen.
        ContactActivity contacts = Robolectric.setupActivity(ContactActivity.class);
        clickRow(4);
        assertEquals("Logged out", toast());
        assertEquals(0, localContacts());
        loginOpened();
        assertTrue(contacts.isFinishing());
    }

    @Test
    public void rejectedSessionOnAnyRowOpensLoginWithSessionEnded() throws Exception {
        // Nothing is registered on this test's fresh server, so each row's call is refused with
        // 401. Credentials are saved again on every round because loginOpened asserts that they
        // were cleared.
        for (int row : new int[]{0, 2, 3, 4}) {
            CredentialsManager.getCredentialsManager(app).setUserCredentials("ann", "secret");
            clickRow(row);
            waitFor(activity::isFinishing);
            assertEquals(app.getString(R.string.session_end), loginOpened().getStringExtra(app.getString(R.string.message_key)));
        }
        CredentialsManager.getCredentialsManager(app).setUserCredentials("ann", "secret");
        // The suggestion row only calls the server after its dialog is sent with text, so it is
        // driven apart from the loop.
        clickRow(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.name_update)).setText("Dark mode");
        dialog.findViewById(R.id.send).performClick();
        waitFor(activity::isFinishing);
        assertEquals(app.getString(R.string.session_end), loginOpened().getStringExtra(app.getString(R.string.message_key)));
    }

    @Test
    public void offlineRowOnlyShowsNoInternet() throws Exception {
        logIn("ann");
        // Clearing the active network makes the app see no connection. The toast is read without
        // waiting, so the no internet message must be shown during the click itself, and nothing
        // is cleared.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        clickRow(4);
        assertEquals(app.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertTrue(CredentialsManager.getCredentialsManager(app).hasLoggedIn());
    }

    @Test
    public void shareOpensTheChooserAndBackCloses() {
        activity = Robolectric.setupActivity(SettingActivity.class);
        activity.findViewById(R.id.shareButton).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("RESTORE your contacts"));

        activity.findViewById(R.id.arrowBack).performClick();
        assertTrue(activity.isFinishing());
    }
}
