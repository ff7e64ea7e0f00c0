/*
 * Builds one Retrofit client whose base URL comes from the server_url string resource and offers
 * one method per ApiDeclaration endpoint, each returning a Call that has not started yet. The two
 * flags decide which cookie interceptors are installed on this instance's OkHttp client, so each
 * caller chooses its cookie handling when it constructs the adapter.
 */
package com.pelrono.phoneclone.api;

import android.content.Context;

import com.pelrono.phoneclone.R;
import com.pelrono.phoneclone.model.ApiResponse;
import com.pelrono.phoneclone.model.ContactResponse;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.logging.HttpLoggingInterceptor;

import retrofit.Call;
import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

public class RestAdapter {
    protected Retrofit mRetrofit;
    protected ApiDeclaration mApiDeclaration;

    public RestAdapter(Context context, boolean useCookiesOnReceive, boolean useCookiesOnSend) {

        // Request bodies carry passwords, so only request lines and status codes are logged
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

        OkHttpClient httpClient = new OkHttpClient();
        // Interceptors run in the order added: logging first, then whichever cookie interceptors
        // the flags enable.
        httpClient.interceptors().add(logging);
        if (useCookiesOnReceive) httpClient.interceptors().add(new ReceivedCookiesInterceptor(context));
        if (useCookiesOnSend) httpClient.interceptors().add(new AddCookiesInterceptor(context));
        // Gson fills the public fields of the response models from reply JSON keys of the same
        // name.
        mRetrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(context.getString(R.string.server_url))
                .client(httpClient)
                .build();
        mApiDeclaration = mRetrofit.create(ApiDeclaration.class);

    }

    /**
     * Arguments arrive as username then name, but register expects name first;
     * registration("jdoe", "John", ...) sends name=John and username=jdoe.
     */
    public Call<ApiResponse> registration(String username, String name, String password, String email) {
        return mApiDeclaration.register(name, username, password, email);
    }

    public Call<ApiResponse> login(String username, String password) {
        return mApiDeclaration.login(username, password);
    }

    public Call<ApiResponse> profile() {
        return mApiDeclaration.profile();
    }

    public Call<ApiResponse> forgotPassword(String email) {
        return mApiDeclaration.forgotPassword(email);
    }

    /**
     * Sends s unchanged as the contacts field; the sync service passes a JSON-serialized
     * ContactWrapper.
     */
    public Call<ApiResponse> upload(String s) {
        return mApiDeclaration.upload(s);
    }

    public Call<ContactResponse> download() {
        return mApiDeclaration.download();
    }

    public Call<ApiResponse> sendContacts() {
        return mApiDeclaration.sendContacts();
    }

    public Call<ApiResponse> updateUser(String name, String email, String password) {
        return mApiDeclaration.updateAccount(name, email, password);
    }

    public Call<ApiResponse> deleteAccount() {
        return mApiDeclaration.deleteAccount();
    }

    public Call<ApiResponse> deleteContacts() {
        return mApiDeclaration.deleteContact();
    }

    public Call<ApiResponse> logout() {
        return mApiDeclaration.logout();
    }

    public Call<ApiResponse> sendEmail(String title, String text) {
        return mApiDeclaration.sendEmail(title, text);
    }
}
