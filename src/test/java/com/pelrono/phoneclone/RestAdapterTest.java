/*
 * Calls every RestAdapter request against the ServerStub started by ServerTestCase and checks each
 * status, message or HTTP code. Registration, login and forgotPassword go through one adapter, and
 * all logged-in calls go through another built with other flags. The tests therefore pass only if
 * the session started through the first adapter is seen on the second one's requests.
 */
package com.pelrono.phoneclone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.pelrono.phoneclone.api.RestAdapter;
import com.pelrono.phoneclone.credentials.CredentialsManager;
import com.pelrono.phoneclone.model.Contact;
import com.pelrono.phoneclone.model.ContactResponse;
import com.pelrono.phoneclone.model.ContactWrapper;

import com.google.gson.Gson;

import org.junit.Test;

import java.util.Arrays;

public class RestAdapterTest extends ServerTestCase {

    @Test
    public void everyCallReachesTheServerWithTheSession() throws Exception {
        RestAdapter login = new RestAdapter(app, true, false);
        RestAdapter session = new RestAdapter(app, false, true);

        assertEquals("OK", login.registration("ann", "Ann", "secret", "ann@example.com").execute().body().status);
        assertEquals(200, session.profile().execute().code());

        // The same contact twice: the server stores a contact only if no equal one is already
        // stored, so the reply counts 1, not 2.
        String contacts = new Gson().toJson(new ContactWrapper(Arrays.asList(new Contact("Bob", "555"), new Contact("Bob", "555"))));
        assertEquals("1 contacts stored", session.upload(contacts).execute().body().message);
        ContactResponse download = session.download().execute().body();
        assertEquals("Bob", download.data.contacts.get(0).getName());
        assertEquals("555", download.data.contacts.get(0).getPhone());

        assertEquals("OK", session.sendContacts().execute().body().status);
        assertEquals("OK", session.sendEmail("Feature suggestion", "Dark mode").execute().body().status);
        assertEquals("OK", session.updateUser("Ann B", "annb@example.com", "newsecret").execute().body().status);
        assertEquals("OK", session.logout().execute().body().status);
        assertEquals(401, session.profile().execute().code());

        // Logging in again through the other adapter makes the session adapter's profile call
        // succeed once more.
        assertEquals("OK", login.login("ann", "newsecret").execute().body().status);
        assertEquals(200, session.profile().execute().code());
        assertEquals("OK", login.forgotPassword("annb@example.com").execute().body().status);

        assertEquals("OK", session.deleteContacts().execute().body().status);
        assertEquals(0, session.download().execute().body().data.contacts.size());
        assertEquals("OK", session.deleteAccount().execute().body().status);
        assertEquals(401, session.profile().execute().code());
    }

    @Test
    public void credentialsLogoutForgetsTheSession() throws Exception {
        logIn("ann");
        CredentialsManager credentialsManager = CredentialsManager.getCredentialsManager(app);
        RestAdapter session = new RestAdapter(app, false, true);
        assertEquals(200, session.profile().execute().code());

        // The adapter was built while logged in, so the 401 below shows that this logout reaches
        // the requests of an adapter that already exists.
        credentialsManager.logout();
        assertFalse(credentialsManager.hasLoggedIn());
        assertEquals(401, session.profile().execute().code());
    }
}
