/*
 * Declares the account endpoints as a Retrofit interface: registration by form or social token,
 * login, logout, profile read and update, and password recovery. Each method hands its outcome to
 * the callback rather than returning it. Sign-in and profile calls all decode into
 * SignInUpResponse.
 */
package com.alsatia.android.sdk.rest.modules;

import com.alsatia.android.sdk.rest.callbacks.EncoreCallback;
import com.alsatia.android.sdk.rest.pojo.account.AccountInfoPojo;
import com.alsatia.android.sdk.rest.requests.LoginBody;
import com.alsatia.android.sdk.rest.requests.LogoutBody;
import com.alsatia.android.sdk.rest.requests.RegisterBody;
import com.alsatia.android.sdk.rest.requests.SocialSignInUpBody;
import com.alsatia.android.sdk.rest.responses.account.SignInUpResponse;

import org.jetbrains.annotations.NotNull;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.PATCH;
import retrofit.http.POST;
import retrofit.http.Query;

public interface AccountApi {

    /**
     * Overload picked when given a SocialSignInUpBody. It posts to the same social authenticate
     * endpoint that SocialApi.signInUp uses.
     */
    @POST("/api/social/authenticate")
    void register(@Body SocialSignInUpBody registerBody,
                  @NotNull EncoreCallback<SignInUpResponse> callback);

    @POST("/auth/register")
    void register(@Body RegisterBody registerBody,
                  @NotNull EncoreCallback<SignInUpResponse> callback);

    @POST("/auth/login")
    void login(@Body LoginBody loginBody,
               @NotNull EncoreCallback<SignInUpResponse> callback);

    @POST("/auth/logout")
    void logout(@Body LogoutBody logoutBody,
                @NotNull EncoreCallback<Void> callback);

    @GET("/api/account/profile")
    void getAccountInfo(@NotNull EncoreCallback<SignInUpResponse> callback);

    /**
     * Same profile request as above, plus the relations array sent as query parameters.
     */
    @GET("/api/account/profile")
    void getAccountInfo(@Query("") String[] relations,
                        @NotNull EncoreCallback<SignInUpResponse> callback);

    @PATCH("/api/account/profile")
    void updateAccountInfo(@Body AccountInfoPojo body,
                           @NotNull EncoreCallback<SignInUpResponse> callback);

    /**
     * Sends the email as a query parameter, and the callback receives no body.
     */
    @GET("/api/account/password/recover")
    void recoverPassword(@Query("email") String email,
                         @NotNull EncoreCallback<Void> callback);

}
