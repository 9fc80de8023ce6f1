/*
 * Declares the Retrofit endpoints for account work: registration, login, social sign-in, logout,
 * email confirmation, password reset and recovery, and reading or patching the profile. Each
 * method returns void and delivers its result asynchronously through the EncoreCallback passed as
 * the last argument. Calls that return no content use EncoreCallback<Void>. Registration, sign-in
 * and both profile read and update expect a SignInUpResponse.
 */
package com.alsatia.android.sdk.rest.modules.account;

import com.alsatia.android.sdk.rest.callbacks.EncoreCallback;
import com.alsatia.android.sdk.rest.pojo.account.AccountInfoPojo;
import com.alsatia.android.sdk.rest.requests.LoginBody;
import com.alsatia.android.sdk.rest.requests.LogoutBody;
import com.alsatia.android.sdk.rest.requests.RegisterBody;
import com.alsatia.android.sdk.rest.requests.ResetPasswordBody;
import com.alsatia.android.sdk.rest.requests.SocialSignInUpBody;
import com.alsatia.android.sdk.rest.responses.account.SignInUpResponse;

import org.jetbrains.annotations.NotNull;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.PATCH;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Query;

public interface AccountApi {

    /**
     * Register new user
     */
    @POST("/auth/register")
    void register(@Body RegisterBody registerBody,
                  @NotNull EncoreCallback<SignInUpResponse> callback);

    /**
     * Login by credentials
     */
    @POST("/auth/login")
    void login(@Body LoginBody loginBody,
               @NotNull EncoreCallback<SignInUpResponse> callback);

    /**
     * Social sign in / sign up
     */
    @POST("/api/social/authenticate")
    void register(@Body SocialSignInUpBody socialSignInUpBody,
                  @NotNull EncoreCallback<SignInUpResponse> callback);

    /**
     * Logout
     */
    @POST("/auth/logout")
    void logout(@Body LogoutBody logoutBody,
                @NotNull EncoreCallback<Void> callback);

    /**
     * Confirm email
     */
    @GET("/api/account/email/confirm")
    void confirmEmail(@Query("token") String verificationToken,
                      @NotNull EncoreCallback<Void> callback);

    /**
     * Reset password
     */
    @PUT("/api/account/password/reset")
    void resetPassword(@Body ResetPasswordBody resetPasswordBody,
                       @NotNull EncoreCallback<Void> callback);

    /**
     * Password recover request
     */
    @GET("/api/account/password/recover")
    void recoverPassword(@Query("email") String email,
                         @NotNull EncoreCallback<Void> callback);

    /**
     * Update account details
     */
    @PATCH("/api/account/profile")
    void updateAccountInfo(@Body AccountInfoPojo body,
                           @NotNull EncoreCallback<SignInUpResponse> callback);

    /**
     * Get account details
     */
    @GET("/api/account/profile")
    void getAccountInfo(@NotNull EncoreCallback<SignInUpResponse> callback);

	/**
	 * Get account details with parameters
	 */
	@GET("/api/account/profile")
	void getAccountInfo(@Query("") String[] props, @NotNull EncoreCallback<SignInUpResponse> callback);

}
