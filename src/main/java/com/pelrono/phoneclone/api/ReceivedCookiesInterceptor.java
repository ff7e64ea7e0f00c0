/*
 * Passes each request on and then, if the response sets any cookies, stores them in the
 * credentials preferences that AddCookiesInterceptor reads and CredentialsManager.logout clears.
 */
package com.pelrono.phoneclone.api;

import android.content.Context;

import com.pelrono.phoneclone.credentials.CredentialsManager;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;

/** Saves the cookies a response sets, so that later requests can send the session back. */
public class ReceivedCookiesInterceptor implements Interceptor {
    private final Context context;

    public ReceivedCookiesInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        List<String> cookies = response.headers("Set-Cookie");
        // The saved set is replaced, not merged, so a response with Set-Cookie drops the cookies
        // saved before; a response without any leaves them as they are.
        if (!cookies.isEmpty()) {
            context.getSharedPreferences(CredentialsManager.PREFERENCES, Context.MODE_PRIVATE).edit()
                    .putStringSet(CredentialsManager.COOKIES, new HashSet<>(cookies)).apply();
        }
        return response;
    }
}
