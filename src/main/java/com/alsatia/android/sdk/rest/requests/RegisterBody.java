package com.alsatia.android.sdk.rest.requests;

import android.text.TextUtils;

import com.alsatia.android.sdk.utils.ValidationUtils;
import com.alsatia.android.sdk.utils.encryption.EncryptionUtils;

import org.jetbrains.annotations.NotNull;

/**
 * Blueprint for the body needed on the initial registration
 *
 */
public class RegisterBody {
    /** User identifier email */
    String email;
    /** User nickname (shorthand for email). */
    String firstName;
    /** User password. */
    String password;

    /**
     * Creates a RegisterBody Object, using the part of the email address before the @ as
     * FirstName, thus ensuring we don't require the user to pass that parameter.
     *
     * @param email The email address of the user
     * @param password The password of the user
     * @throws IllegalArgumentException Whenever an invalid Email address is received
     */
    public RegisterBody(@NotNull String email, @NotNull String password) throws IllegalArgumentException {
        // Check valid email
        if (!ValidationUtils.isValidEmail(email)) {
            throw new IllegalArgumentException("Invalid email address format");
        }

        // Grab the first name
        int indexOfAt = email.indexOf("@");
        if (indexOfAt == -1) {
            throw new IllegalArgumentException("Invalid email address contains no @");
        }

        this.email = email;
        this.firstName = email.substring(0, indexOfAt);
        this.password = EncryptionUtils.sha1Hex(password);
    }

    /**
     * <p>Creates a RegisterBody Object, with the data passed by parameters, but it's
     * recommended using {@link #RegisterBody(String, String)} instead since we don't ask
     * for first name to the user. Stay with this constructor if you want to add this
     * extra step.</p>
     *
     * <p><i>Note:</i> if you pass a null or empty <code>firstName</code>, an exception is
     * thrown, forcing you to use {@link #RegisterBody(String, String)}</p>
     *
     *
     * @param email The email address of the user
     * @param firstName The first name of the user
     * @param password The password of the user
     * @throws IllegalArgumentException Whenever an empty first name is received
     */
    public RegisterBody(@NotNull String email, @NotNull String firstName, @NotNull String password) throws IllegalArgumentException {
        if (TextUtils.isEmpty(firstName)) {
            throw new IllegalArgumentException("First name can't be empty. Consider using the other convenience constructor");
        }

        this.email = email;
        this.firstName = firstName;
        this.password = EncryptionUtils.sha1Hex(password);
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getPassword() {
        return password;
    }
}
