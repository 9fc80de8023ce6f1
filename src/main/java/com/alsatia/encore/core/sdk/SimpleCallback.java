/*
 * Adapts the REST callback into two outcomes: onSuccess with the data, or a detail-free onFailure
 * for an error body, a bad status or a request failure. Auth failures can optionally be routed
 * through AuthHelper.
 */
package com.alsatia.encore.core.sdk;

import com.alsatia.android.sdk.rest.callbacks.EncoreCallback;
import com.alsatia.android.sdk.rest.pojo.ErrorPojo;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class SimpleCallback<DataType> extends EncoreCallback<DataType> {

    boolean mHandleAuthChecks;

    public SimpleCallback() {
        this(true);
    }

    public SimpleCallback(boolean handleAuthFailures) {
        mHandleAuthChecks = handleAuthFailures;
    }

    @Override
    public void onOkResponse(DataType data) {
        onSuccess(data);
    }

    @Override
    public void onNotOkResponse(ErrorPojo error) {
        onFailure();
    }

    @Override
    public void onResponseFailure(int statusCode, @NotNull Response response) {
        onFailure();
    }

    @Override
    public void onRequestFailure(@NotNull RetrofitError error) {
        onFailure();
    }

    @Override
    protected boolean onAuthFailure(
            @Nullable ErrorPojo error, @Nullable Response response, int statusCode) {

        // When enabled, the parent handler still runs but its result is discarded in favour of
        // AuthHelper's; when disabled, only the parent decides.
        if (mHandleAuthChecks) {
            super.onAuthFailure(error, response, statusCode);
            return AuthHelper.onAuthFailure(error, response, statusCode);
        }
        return super.onAuthFailure(error, response, statusCode);
    }

    public abstract void onSuccess(DataType data);
    public abstract void onFailure();
}
