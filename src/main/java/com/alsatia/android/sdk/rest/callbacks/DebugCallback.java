/*
 * Logs every outcome of an EncoreCallback request through LoggerSdk, prefixing each line with an
 * optional tag and the name of the hook that fired. OK and not-OK responses are logged at info
 * level, failures at warning level, and auth failures are logged before falling through to the
 * inherited handling.
 */
package com.alsatia.android.sdk.rest.callbacks;

import com.alsatia.android.sdk.rest.pojo.ErrorPojo;
import com.alsatia.android.sdk.utils.LoggerSdk;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Callback that can be used for debug purposes.
 * Outputs everything.
 */
public class DebugCallback<DataType> extends EncoreCallback<DataType> {

    /**
     * Stays null with the no-argument constructor, and string concatenation then prints it as
     * "null", giving lines such as "null_onOkResponse: ...".
     */
    private String mDebugTag;

    public DebugCallback() {
    }

    public DebugCallback(String tag) {
        mDebugTag = tag;
    }

    @Override
    public void onOkResponse(DataType data) {
        // Concatenation uses the data object's toString; a null payload prints as "null".
        LoggerSdk.i(mDebugTag + "_onOkResponse: " + data);
    }

    @Override
    public void onNotOkResponse(ErrorPojo error) {
        LoggerSdk.i(mDebugTag + "_onNotOkResponse: " + error);
    }

    @Override
    public void onResponseFailure(int statusCode, @NotNull Response response) {
        // Logs the body object's string form, not necessarily the body text.
        LoggerSdk.w(mDebugTag + "_onResponseFailure: code " + statusCode + "; error: " + response.getBody());
    }

    @Override
    public void onRequestFailure(@NotNull RetrofitError error) {
        // Every kind uses the same message format; only the label differs. The switch has no
        // default, so a kind not listed logs nothing, and a null cause prints as "null".
        switch (error.getKind()) {
            case NETWORK : {
                LoggerSdk.w(mDebugTag + "_onRequestFailure: network error: " + error + " (cause: " + error.getCause() + ")");
                break;
            }
            case CONVERSION : {
                LoggerSdk.w(mDebugTag + "_onRequestFailure: conversion error: " + error + " (cause: " + error.getCause() + ")");
                break;
            }
            case HTTP : {
                LoggerSdk.w(mDebugTag + "_onRequestFailure: http error: " + error + " (cause: " + error.getCause() + ")");
                break;
            }
            case UNEXPECTED : {
                LoggerSdk.w(mDebugTag + "_onRequestFailure: unexpected error: " + error + " (cause: " + error.getCause() + ")");
                break;
            }
        }
    }

    @Override
    protected boolean onAuthFailure(@Nullable ErrorPojo error, Response response, int statusCode) {
        LoggerSdk.w(mDebugTag + "_onAuthFailure");
        // The inherited implementation only logs and returns false, so the failure is not consumed
        // and failure() goes on to its kind-based handling.
        return super.onAuthFailure(error, response, statusCode);
    }
}
