/*
 * Reads the items of one list through three overloads of the same GET endpoint. Two are
 * asynchronous, one paged and one unpaged, and deliver to a callback; the third is paged and
 * synchronous and returns the result directly.
 */
package com.alsatia.android.sdk.rest.modules.misc;

import com.alsatia.android.sdk.rest.callbacks.EncoreCallback;
import com.alsatia.android.sdk.rest.pojo.lists.IdDetails;
import com.alsatia.android.sdk.rest.pojo.media.playables.CataloguePlayablePojo;
import com.alsatia.android.sdk.rest.responses.ListItemsResponse;
import com.alsatia.android.sdk.rest.responses.SimpleEncoreResponse;

import org.jetbrains.annotations.NotNull;

import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

public interface ListsApi {

    /**
     * limit and offset are primitive ints, so both are always sent; for example limit 20 and
     * offset 40 produce ?limit=20&offset=40.
     */
    @GET("/api/lists/{list_id}/items")
    void getItems(
            @Path("list_id") String listId,
            @Query("limit") int limit,
            @Query("offset") int offset,
            @NotNull EncoreCallback<ListItemsResponse<IdDetails<CataloguePlayablePojo>>> callback);

    /**
     * Sends neither limit nor offset, so the request carries only the list id in its path.
     */
    @GET("/api/lists/{list_id}/items")
    void getItems(
            @Path("list_id") String listId,
            @NotNull EncoreCallback<ListItemsResponse<IdDetails<CataloguePlayablePojo>>> callback);

    /**
     * Blocking form of the paged call: it runs on the calling thread and returns the response
     * instead of using a callback.
     */
    @GET("/api/lists/{list_id}/items")
    SimpleEncoreResponse<ListItemsResponse<IdDetails<CataloguePlayablePojo>>> getItems(
            @Path("list_id") String listId,
            @Query("limit") int limit,
            @Query("offset") int offset);

}
