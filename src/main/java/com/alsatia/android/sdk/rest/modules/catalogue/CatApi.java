package com.alsatia.android.sdk.rest.modules.catalogue;

import com.alsatia.android.sdk.rest.callbacks.EncoreCallback;
import com.alsatia.android.sdk.rest.pojo.media.playables.CataloguePlayablePojo;
import com.alsatia.android.sdk.rest.pojo.profiling.PlayInfo;
import com.alsatia.android.sdk.rest.responses.SimpleEncoreResponse;

import java.util.List;

import retrofit.http.Body;
import retrofit.http.POST;

/**
 * Catalogue's general REST endpoints.
 */
public interface CatApi {
    /**
     * Register plays
     */
    @POST("/api/catalogue/playables/register_plays")
    void registerPlays(@Body List<PlayInfo> plays,
                       EncoreCallback<Void> callback);

    /**
     * Get a list of playables by ids.
     */
    @POST("/api/catalogue/playables/hydrate")
    SimpleEncoreResponse<List<CataloguePlayablePojo>> hydrate(@Body List<String> ids);
    
    /**
     * Get a list of playables by ids.
     */
    @POST("/api/catalogue/playables/hydrate")
    void hydrate(@Body List<String> ids,
                       EncoreCallback<List<CataloguePlayablePojo>> callback);
}
