/*
 * Carries the user before and after a change so subscribers can compare them. Both sides are
 * annotated nullable, so subscribers must check each before comparing.
 */
package com.alsatia.encore.core.bus.events;

import android.support.annotation.Nullable;

import com.alsatia.android.sdk.rest.pojo.account.UserPojo;

public class UserDataChangedEv {

    private final UserPojo mOldUser;
    private final UserPojo mNewUser;

    public UserDataChangedEv(@Nullable UserPojo oldUser, @Nullable UserPojo newUser) {
        mOldUser = oldUser;
        mNewUser = newUser;
    }

    @Nullable
    public UserPojo getOldUser() {
        return mOldUser;
    }

    @Nullable
    public UserPojo getNewUser() {
        return mNewUser;
    }
}
