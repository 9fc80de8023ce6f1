package com.alsatia.encore.core.bus.events;

import android.support.annotation.Nullable;

import com.alsatia.android.sdk.rest.pojo.account.UserPojo;

/**
 * Simple event to alert about a User change
 */
public class UserChangeEv {

    private final UserPojo mNewUser;

    /**
     * Null is accepted and returned unchanged by getNewUser.
     */
    public UserChangeEv(@Nullable UserPojo newUser) {
        mNewUser = newUser;
    }

    @Nullable
    public UserPojo getNewUser() {
        return mNewUser;
    }

}
