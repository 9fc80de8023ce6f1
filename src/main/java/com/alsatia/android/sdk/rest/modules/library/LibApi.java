/*
 * Declares Retrofit calls for library-wide actions: reporting a batch of plays and importing
 * items, the import offered both with a callback and as a blocking call.
 */
package com.alsatia.android.sdk.rest.modules.library;

import com.alsatia.android.sdk.rest.callbacks.EncoreCallback;
import com.alsatia.android.sdk.rest.pojo.media.playables.CollectionPlayablePojo;
import com.alsatia.android.sdk.rest.pojo.profiling.PlayInfo;
import com.alsatia.android.sdk.rest.requests.ImportBody;
import com.alsatia.android.sdk.rest.responses.SimpleEncoreResponse;

import java.util.List;

import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.PUT;

public interface LibApi {

    /**
     * Posts the whole list of plays as one request body; the callback carries no value.
     */
    @POST("/api/library/register_plays")
    void registerPlays(@Body List<PlayInfo> playInfoList, EncoreCallback<Void> callback);

    @PUT("/api/library/import")
    void importItems(@Body ImportBody importBody,
                     EncoreCallback<List<CollectionPlayablePojo>> callback);

    /**
     * Blocking form of importItems: it returns the imported playables on the calling thread
     * instead of through a callback.
     */
    @PUT("/api/library/import")
    SimpleEncoreResponse<List<CollectionPlayablePojo>> importItems(@Body ImportBody importBody);
}
