package com.alsatia.android.sdk.rest.callbacks;

import org.jetbrains.annotations.NotNull;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * General interface that handles four main cases:
 * 
 * 1) The server returned 2xx response
 * 2) The server returned a non 2xx response
 * 3) The request/server failed in some way
 * 4) The response returned from the server had 2xx but could not be transformed into a POJO
 */
public interface RestCallback<DataType, ErrorType> {

    /**
     * Case 1 goes to onOkResponse, 2 to onNotOkResponse, 3 to onRequestFailure and 4 to
     * onResponseFailure. GenericEncoreCallback also sends non-2xx replies without a parsable error
     * field to onResponseFailure.
     */
    void onNotOkResponse(ErrorType error);
    void onOkResponse(DataType data);
    void onRequestFailure(@NotNull RetrofitError error);
    void onResponseFailure(int statusCode, @NotNull Response response);
}
