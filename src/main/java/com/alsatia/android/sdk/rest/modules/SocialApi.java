/*
 * Declares the single social sign-in-or-up call. It posts a SocialSignInUpBody and delivers the
 * decoded SignInUpResponse to the callback, on the same endpoint as AccountApi's social register.
 */
package com.alsatia.android.sdk.rest.modules;

import com.alsatia.android.sdk.rest.callbacks.EncoreCallback;
import com.alsatia.android.sdk.rest.requests.SocialSignInUpBody;
import com.alsatia.android.sdk.rest.responses.account.SignInUpResponse;

import org.jetbrains.annotations.NotNull;

import retrofit.http.Body;
import retrofit.http.POST;

public interface SocialApi {

    @POST("/api/social/authenticate")
    void signInUp(@Body SocialSignInUpBody signUpBody, @NotNull EncoreCallback<SignInUpResponse> callback);

}
