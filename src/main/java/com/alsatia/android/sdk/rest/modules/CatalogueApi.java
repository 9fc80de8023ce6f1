/*
 * Maps the playable hydrate endpoint, which posts a list of playable ids and yields the matching
 * PlayablePojo list.
 */
package com.alsatia.android.sdk.rest.modules;

import com.alsatia.android.sdk.rest.callbacks.EncoreCallback;
import com.alsatia.android.sdk.rest.pojo.ErrorPojo;
import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.android.sdk.rest.responses.EncoreResponse;

import java.util.List;

import retrofit.http.Body;
import retrofit.http.POST;

public interface CatalogueApi {

    @POST("/api/catalogue/playables/hydrate")
    void hydrate(@Body List<String> playableIds, EncoreCallback<List<PlayablePojo>> callback);

    /**
     * Same request with no callback. The result comes back as the return value, typed with the
     * list and an ErrorPojo.
     */
    @POST("/api/catalogue/playables/hydrate")
    EncoreResponse<List<PlayablePojo>, ErrorPojo> hydrate(@Body List<String> playableIds);
}
