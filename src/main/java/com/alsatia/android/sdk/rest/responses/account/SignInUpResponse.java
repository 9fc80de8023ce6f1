package com.alsatia.android.sdk.rest.responses.account;

import com.alsatia.android.sdk.rest.pojo.account.UserPojo;

/**
 * Response Object that encapsulates how we receive the Sign In/Up operation result
 *
 */
public class SignInUpResponse {
    public UserPojo user;

    public SignInUpResponse() {

    }

    public UserPojo getUser() {
        return user;
    }
}
