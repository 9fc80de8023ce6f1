package com.alsatia.android.sdk.rest.requests;

import android.text.TextUtils;

import com.alsatia.android.sdk.utils.ValidationUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Blueprint for requesting to sign in/up using Social Networking
 */
public class SocialSignInUpBody {
    /** Email address to be assigned */
    String email;
    /** Identity token */
    String identityToken;

    public SocialSignInUpBody(@Nullable String email, @NotNull String identityToken) throws IllegalArgumentException {
        // Check valid email only if non-empty
        if (!TextUtils.isEmpty(email) && !ValidationUtils.isValidEmail(email)) {
            throw new IllegalArgumentException("Invalid email address format");
        }

        this.email = email;
        this.identityToken = identityToken;
    }

    public String getEmail() {
        return email;
    }

    public String getIdentityToken() {
        return identityToken;
    }
}
