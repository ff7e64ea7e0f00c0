package com.pelrono.phoneclone;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import com.pelrono.phoneclone.api.RestAdapter;
import com.pelrono.phoneclone.credentials.CredentialsManager;
import com.pelrono.server.ServerStub;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** Runs each test against a fresh server stand-in on the port of the app's server setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestCase {
    protected Application app;
    protected ServerStub server;
    private HttpServer fixedServer;
    private int port;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // server_url must name its port. Without one, getPort gives -1 and the server cannot be
        // bound.
        port = Uri.parse(app.getString(R.string.server_url)).getPort();
        server = ServerStub.start(port);
    }

    @After
    public void stopServerNow() {
        // Either server may already be gone, because serverAnswers stops the running one and this
        // method runs again after each test.
        if (server != null) server.stop();
        if (fixedServer != null) fixedServer.stop(0);
        server = null;
        fixedServer = null;
    }

    /** Puts in the stand-in's place a server that answers every call with this code and body. */
    protected void serverAnswers(int code, String body) throws IOException {
        // The running server must release the port before the fixed server can bind the same one.
        stopServerNow();
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        fixedServer = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        fixedServer.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            // The length counts UTF-8 bytes, not chars, so a body with non-ASCII text still sends
            // its full length.
            exchange.sendResponseHeaders(code, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        fixedServer.start();
    }

    /** Lets the requests run and their callbacks reach the main looper until done holds. */
    protected void waitFor(BooleanSupplier done) throws InterruptedException {
        // This loops at most 500 rounds of 10 ms, about 5 seconds. Idling the main looper runs the
        // callbacks the requests posted.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Registers an account as the registration screen does, leaving its session saved. */
    protected void logIn(String userName) throws Exception {
        new RestAdapter(app, true, false).registration(userName, "Ann", "secret", userName + "@example.com").execute();
        CredentialsManager.getCredentialsManager(app).setUserCredentials(userName, "secret");
    }
}
