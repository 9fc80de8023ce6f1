package com.alsatia.android.sdk.rest.requests;

/**
 * Body holding only a user ID.
 */
public class UserIdBody {
    String userId;

    public UserIdBody(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
