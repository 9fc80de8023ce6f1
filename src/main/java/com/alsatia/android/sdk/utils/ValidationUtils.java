package com.alsatia.android.sdk.utils;

import android.text.TextUtils;
import android.util.Patterns;

public class ValidationUtils {

    /**
     * Null or empty text is not a valid email; otherwise the text must match the platform's email
     * address pattern as a whole.
     */
    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
