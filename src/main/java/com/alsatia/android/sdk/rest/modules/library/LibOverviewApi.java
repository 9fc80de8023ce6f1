/*
 * Declares a single asynchronous Retrofit call that fetches the library overview and passes it to
 * the callback.
 */
package com.alsatia.android.sdk.rest.modules.library;

import com.alsatia.android.sdk.rest.callbacks.EncoreCallback;
import com.alsatia.android.sdk.rest.responses.library.OverviewResponse;

import retrofit.http.GET;

public interface LibOverviewApi {

    @GET("/api/library/overview")
    void get(EncoreCallback<OverviewResponse> callback);

}
