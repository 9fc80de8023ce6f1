/*
 * Declares the discover call for Retrofit to implement; each overload sends the request
 * asynchronously and delivers the parsed DiscoverResponse to the given callback.
 */
package com.alsatia.android.sdk.rest.modules.discover;

import com.alsatia.android.sdk.rest.callbacks.EncoreCallback;
import com.alsatia.android.sdk.rest.responses.discover.DiscoverResponse;

import org.jetbrains.annotations.NotNull;

import retrofit.http.GET;
import retrofit.http.Query;

public interface DiscoverApi {

    @GET("/api/discover/")
    void discover(@NotNull EncoreCallback<DiscoverResponse> callback);

    /**
     * Adds a territory query parameter to the same path; Retrofit 1 leaves a null query value out
     * of the URL.
     */
    @GET("/api/discover/")
    void discover(@Query("territory") String territory, @NotNull EncoreCallback<DiscoverResponse> callback);

}
