/*
 * Sends one POST that signs a user in or up from a SocialSignInUpBody and delivers the
 * SignInUpResponse asynchronously to the callback.
 */
package com.alsatia.android.sdk.rest.modules.social;

import com.alsatia.android.sdk.rest.callbacks.EncoreCallback;
import com.alsatia.android.sdk.rest.requests.SocialSignInUpBody;
import com.alsatia.android.sdk.rest.responses.account.SignInUpResponse;

import org.jetbrains.annotations.NotNull;

import retrofit.http.Body;
import retrofit.http.POST;

public interface SocApi {

    @POST("/api/social/authenticate")
    void signInUp(@Body SocialSignInUpBody body, @NotNull EncoreCallback<SignInUpResponse> callback);

}
