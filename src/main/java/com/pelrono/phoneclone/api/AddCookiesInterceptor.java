/*
 * Adds one Cookie header to each outgoing request for every cookie that ReceivedCookiesInterceptor
 * saved in the credentials preferences. The cookies are read again on every request, so a new
 * session or a logout applies at once.
 */
package com.pelrono.phoneclone.api;

import android.content.Context;

import com.pelrono.phoneclone.credentials.CredentialsManager;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashSet;

/** Sends the saved session cookies with each request. */
public class AddCookiesInterceptor implements Interceptor {
    private final Context context;

    public AddCookiesInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        for (String cookie : context.getSharedPreferences(CredentialsManager.PREFERENCES, Context.MODE_PRIVATE)
                .getStringSet(CredentialsManager.COOKIES, new HashSet<String>())) {
            // Only the name=value part before the first semicolon is sent, e.g. "SID=abc; Path=/"
            // becomes "SID=abc".
            builder.addHeader("Cookie", cookie.split(";")[0]);
        }
        return chain.proceed(builder.build());
    }
}
