package com.alsatia.android.sdk.rest.requests;

import com.alsatia.android.sdk.utils.encryption.EncryptionUtils;
import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

/**
 * Blueprint for the login request body
 *
 */
public class LoginBody {
    /** User identifier email */
    String email;
    /** User password. */
    String password;
    /** Use "remember me" feature as identification for resuming session */
    @SerializedName("remember_me")
    boolean autoLogin;

    public LoginBody(@NotNull String email, @NotNull String password) {
        this.email = email;
        // Mutate the object to push into the backend the required SHA1 Hex
        this.password = EncryptionUtils.sha1Hex(password);

        // Configure default value
        autoLogin = false;
    }

    public LoginBody(@NotNull String email, @NotNull String password, boolean autoLogin) {
        this(email, password);
        // Set the preference
        this.autoLogin = autoLogin;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }
}
