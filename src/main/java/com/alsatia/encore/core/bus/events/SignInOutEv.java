/*
 * Immutable event that carries the user after a sign-in or sign-out. The user may be null, so
 * subscribers must check it.
 */
package com.alsatia.encore.core.bus.events;

import android.support.annotation.Nullable;

import com.alsatia.android.sdk.rest.pojo.account.UserPojo;

public class SignInOutEv {

    private final UserPojo mNewUser;

    public SignInOutEv(@Nullable UserPojo newUser){
        mNewUser = newUser;
    }

    @Nullable
    public UserPojo getNewUser(){
        return mNewUser;
    }
}
