package com.alsatia.android.sdk.rest.modules.catalogue;

import com.alsatia.android.sdk.rest.callbacks.EncoreCallback;
import com.alsatia.android.sdk.rest.pojo.AlbumPojo;
import com.alsatia.android.sdk.rest.pojo.media.playables.CataloguePlayablePojo;
import com.alsatia.android.sdk.rest.responses.SimpleEncoreResponse;

import java.util.List;

import retrofit.http.GET;
import retrofit.http.Path;

/**
 * Access to albums in the catalogue.
 */
public interface CatAlbumsApi {

    /**
     * Get album
     */
    @GET("/api/catalogue/albums/{id}")
    void get(@Path("id") String albumId,
             EncoreCallback<AlbumPojo> callback);

    /**
     * Get album playables
     */
    @GET("/api/catalogue/albums/{id}/playables")
    void getPlayables(@Path("id") String albumId,
                      EncoreCallback<List<CataloguePlayablePojo>> callback);
    /**
     * Get album playables
     */
    @GET("/api/catalogue/albums/{id}/playables")
    SimpleEncoreResponse<List<CataloguePlayablePojo>> getPlayables(@Path("id") String albumId);
}
