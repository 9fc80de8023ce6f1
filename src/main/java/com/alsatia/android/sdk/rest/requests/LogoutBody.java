package com.alsatia.android.sdk.rest.requests;

/**
 * Body for the logout request, carrying the Access Token
 */
public class LogoutBody {
    String accessToken;

    public LogoutBody(String token) {
        this.accessToken = token;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
