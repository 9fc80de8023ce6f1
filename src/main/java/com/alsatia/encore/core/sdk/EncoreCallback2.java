/*
 * Callback whose auth-failure handling first runs the parent's handler, discards its result, and
 * returns AuthHelper's verdict on whether the failure was handled.
 */
package com.alsatia.encore.core.sdk;

import com.alsatia.android.sdk.rest.callbacks.DebugCallback;
import com.alsatia.android.sdk.rest.pojo.ErrorPojo;

import org.jetbrains.annotations.Nullable;

import retrofit.client.Response;

public class EncoreCallback2<DataType> extends DebugCallback<DataType> {
    @Override
    protected boolean onAuthFailure(
            @Nullable ErrorPojo error, Response response, int statusCode) {

        super.onAuthFailure(error, response, statusCode);
        return AuthHelper.onAuthFailure(error, response, statusCode);
    }
}
