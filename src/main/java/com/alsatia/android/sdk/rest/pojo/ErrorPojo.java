package com.alsatia.android.sdk.rest.pojo;

/**
 * The error field of a reply that is not ok: a machine code such as INVALID_ACCESS_TOKEN and a
 * readable message.
 */
public class ErrorPojo {

    String code;
    String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "[Error] code: " + code + "; message: " + message;
    }
}
