/*
 * Wraps the signing-in user, which may be null, so subscribers must handle a sign-in event without
 * a user object.
 */
package com.alsatia.encore.core.bus.events;

import android.support.annotation.Nullable;

import com.alsatia.android.sdk.rest.pojo.account.UserPojo;

/**
 * Event posted when a user signs in
 */
public class UserSignInEv {

    private final UserPojo mUser;

    public UserSignInEv(@Nullable UserPojo signingInUser) {
        mUser = signingInUser;
    }

    @Nullable
    public UserPojo getUser() {
        return mUser;
    }
}
