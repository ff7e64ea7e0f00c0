/*
 * Declares the server's HTTP endpoints for Retrofit, which turns each method into a Call that
 * sends its request when executed or enqueued. The JSON reply becomes an ApiResponse, or a
 * ContactResponse for download. FormUrlEncoded POST methods send their Field arguments as form
 * body pairs, while GET methods carry arguments only as query parameters.
 */
package com.pelrono.phoneclone.api;

import com.pelrono.phoneclone.model.ApiResponse;
import com.pelrono.phoneclone.model.ContactResponse;

import retrofit.Call;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

public interface ApiDeclaration {
    /**
     * The form field names must match what the server reads, and register takes name before
     * username, which RestAdapter.registration reorders.
     */
    @FormUrlEncoded
    @POST("/register_account")
    Call<ApiResponse> register(@Field("name") String name,
                               @Field("username") String username,
                               @Field("password") String password,
                               @Field("email") String email);

    @FormUrlEncoded
    @POST("/login")
    Call<ApiResponse> login(@Field("username") String username,
                            @Field("password") String password);

    @GET("/profile")
    Call<ApiResponse> profile();

    @GET("/forgot_password")
    Call<ApiResponse> forgotPassword(@Query("email") String email);

    @FormUrlEncoded
    @POST("/upload")
    Call<ApiResponse> upload(@Field("contacts") String contacts);

    @GET("/download")
    Call<ContactResponse> download();

    @FormUrlEncoded
    @POST("/update_account")
    Call<ApiResponse> updateAccount(@Field("name") String name,
                                    @Field("email") String email,
                                    @Field("password") String password);

    @GET("/delete_account")
    Call<ApiResponse> deleteAccount();

    @GET("/logout")
    Call<ApiResponse> logout();

    @GET("/delete_contacts")
    Call<ApiResponse> deleteContact();

    @GET("/send_contacts")
    Call<ApiResponse> sendContacts();

    @FormUrlEncoded
    @POST("/send_mail")
    Call<ApiResponse> sendEmail(@Field("title") String title,
                                @Field("text") String text);

}
