package com.alsatia.android.sdk.rest.requests;

import com.alsatia.android.sdk.utils.encryption.EncryptionUtils;

/**
 * Blueprint for the reset password request body
 */
public class ResetPasswordBody {
    String email;
    String password;
    String token;

    public ResetPasswordBody(String email, String password, String token) {
        this.email = email;
        // SHA1 the password
        this.password = EncryptionUtils.sha1Hex(password);
        this.token = token;
    }
}
