/*
 * Checks how MainActivity routes the user. With no session it shows login, register and learn-more
 * controls, each opening its screen. With saved credentials it opens ContactActivity when the
 * server accepts the session, and only a rejected session (401) clears the saved credentials and
 * the stored contacts.
 */
package com.pelrono.phoneclone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelrono.phoneclone.credentials.CredentialsManager;
import com.pelrono.phoneclone.data.ContactContract.ContactEntry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class MainActivityTest extends ServerTestCase {

    @Test
    public void welcomeScreenOpensLoginRegistrationAndLearnMore() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Setting up the screen must write at least one log line under the Fabric tag.
        assertTrue(ShadowLog.getLogsForTag("Fabric").size() > 0);

        Button login = activity.findViewById(R.id.login);
        Button register = activity.findViewById(R.id.registration);
        TextView learnMore = activity.findViewById(R.id.learn_more);
        assertEquals("Login", login.getText().toString());
        assertEquals("Register", register.getText().toString());
        assertEquals("Learn more", learnMore.getText().toString());

        learnMore.performClick();
        Intent learnMoreIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LearnMoreActivity.class.getName(), learnMoreIntent.getComponent().getClassName());
        // Learn more keeps the welcome screen open, unlike register and login below, which finish
        // it.
        assertFalse(activity.isFinishing());
        // The started intent is only recorded, so LearnMoreActivity is built from it to check its
        // text, the first child of the content view.
        LearnMoreActivity learnMoreActivity = Robolectric.buildActivity(LearnMoreActivity.class, learnMoreIntent).setup().get();
        ViewGroup content = learnMoreActivity.findViewById(android.R.id.content);
        assertEquals(app.getString(R.string.learn_more_text), ((TextView) content.getChildAt(0)).getText().toString());

        register.performClick();
        assertEquals(RegisterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // A second welcome screen is needed because the first is already finishing after register.
        MainActivity second = Robolectric.setupActivity(MainActivity.class);
        second.findViewById(R.id.login).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        assertTrue(second.isFinishing());
    }

    @Test
    public void liveSessionOpensContactList() throws Exception {
        logIn("ann");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The session check answers asynchronously, so the test waits for the screen to finish
        // before reading the started activity.
        waitFor(activity::isFinishing);
        assertEquals(ContactActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void onlyARejectedSessionClearsCredentialsAndContacts() throws Exception {
        ContentValues contact = new ContentValues();
        contact.put(ContactEntry.CONTACT_NAME, "Bob");
        contact.put(ContactEntry.CONTACT_PHONE, "555");
        // 401: saved credentials but no session cookie; 500: a server error; 0: the server is down
        for (int answer : new int[]{401, 500, 0}) {
            // Trace: on 401 the credentials and Bob are cleared, giving 0 rows; on 500 both are
            // stored again and kept, giving 1 row; on 0 Bob's insert is a duplicate that the
            // unique rule skips, so the count stays 1.
            if (answer == 500) serverAnswers(500, "{}");
            if (answer == 0) stopServerNow();
            CredentialsManager credentialsManager = CredentialsManager.getCredentialsManager(app);
            // Credentials are saved again each round, because the 401 round removes them.
            credentialsManager.setUserCredentials("ann", "secret");
            app.getContentResolver().bulkInsert(ContactEntry.CONTENT_URI, new ContentValues[]{contact});

            MainActivity activity = Robolectric.setupActivity(MainActivity.class);
            // Waits for the login view to appear before reading the outcome, in all three cases.
            waitFor(() -> activity.findViewById(R.id.login) != null);
            assertEquals(answer != 401, credentialsManager.hasLoggedIn());
            try (Cursor cursor = app.getContentResolver().query(ContactEntry.CONTENT_URI, null, null, null, null)) {
                assertEquals(answer == 401 ? 0 : 1, cursor.getCount());
            }
        }
    }
}
