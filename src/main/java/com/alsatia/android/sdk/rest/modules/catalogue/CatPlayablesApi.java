package com.alsatia.android.sdk.rest.modules.catalogue;

import com.alsatia.android.sdk.rest.callbacks.EncoreCallback;
import com.alsatia.android.sdk.rest.pojo.PlayablePojo;

import retrofit.http.GET;
import retrofit.http.Path;

/**
 * Access to catalogue playables via the REST API.
 */
public interface CatPlayablesApi {
    /**
     * Get playable by id
     */
    @GET("/api/catalogue/playables/{id}")
    void get(@Path("id") String id,
               EncoreCallback<PlayablePojo> callback);
}
