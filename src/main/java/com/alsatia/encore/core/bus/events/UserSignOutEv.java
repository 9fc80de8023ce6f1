/*
 * Wraps the signing-out user, which may be null, so subscribers must handle a sign-out event
 * without a user object.
 */
package com.alsatia.encore.core.bus.events;

import android.support.annotation.Nullable;

import com.alsatia.android.sdk.rest.pojo.account.UserPojo;

/**
 * Event posted when a user signs out
 */
public class UserSignOutEv {

    private final UserPojo mUser;

    public UserSignOutEv(@Nullable UserPojo signingOutUser) {
        mUser = signingOutUser;
    }

    @Nullable
    public UserPojo getUser() {
        return mUser;
    }
}
