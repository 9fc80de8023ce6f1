/*
 * Declares Retrofit calls for albums in the user's library: paged listing with optional search and
 * sort, fetching one album, removing one or many, and listing an album's songs. All but one are
 * asynchronous; the method returning SimpleEncoreResponse blocks the calling thread until the
 * response arrives.
 */
package com.alsatia.android.sdk.rest.modules.library;

import com.alsatia.android.sdk.rest.callbacks.EncoreCallback;
import com.alsatia.android.sdk.rest.methods.DELETE_WITH_BODY;
import com.alsatia.android.sdk.rest.pojo.AlbumPojo;
import com.alsatia.android.sdk.rest.pojo.media.albums.CollectionAlbumPojo;
import com.alsatia.android.sdk.rest.pojo.media.playables.CollectionPlayablePojo;
import com.alsatia.android.sdk.rest.pojo.utils.IdsListPojo;
import com.alsatia.android.sdk.rest.responses.ListItemsResponse;
import com.alsatia.android.sdk.rest.responses.SimpleEncoreResponse;

import java.util.List;

import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

public interface LibAlbumsApi {

    @GET("/api/library/albums/")
    void get(@Query("limit") int limit,
             @Query("offset") int offset,
             EncoreCallback<ListItemsResponse<CollectionAlbumPojo>> callback);

    /**
     * Adds search and sort to the paged listing; Retrofit 1 omits a null query value, so passing
     * null for both sends the same request as the shorter overload.
     */
    @GET("/api/library/albums/")
    void get(@Query("limit") int limit,
             @Query("offset") int offset,
             @Query("search") String search,
             @Query("sort") String sort,
             EncoreCallback<ListItemsResponse<CollectionAlbumPojo>> callback);

    /**
     * Fetches one album by id and hands it to the callback.
     */
    @GET("/api/library/albums/{id}")
    void get(@Path("id") String id,
             EncoreCallback<AlbumPojo> callback);

    /**
     * Blocking form of the call above: it returns the parsed result directly, and in Retrofit 1 a
     * failure is thrown as a RetrofitError rather than passed to a callback.
     */
    @GET("/api/library/albums/{id}")
    SimpleEncoreResponse<AlbumPojo> get(@Path("id") String id);

    /**
     * Bulk removal carries the ids in the body of a DELETE through the DELETE_WITH_BODY
     * annotation, and the callback receives a list of strings.
     */
    @DELETE_WITH_BODY("/api/library/albums/")
    void remove(@Body IdsListPojo ids,
                EncoreCallback<List<String>> callback);

    /**
     * Removes a single album by putting its id in the path instead, with no response body
     * expected.
     */
    @DELETE("/api/library/albums/{id}")
    void remove(@Path("id") String id,
                EncoreCallback<Void> callback);

    /**
     * Pages one album's songs; the overload below fixes offset 0 and limit 500 in the path, so for
     * an album past 500 songs this paged form is needed.
     */
    @GET("/api/library/albums/{id}/songs")
    void getSongs(@Path("id") String id,
                  @Query("limit") int limit,
                  @Query("offset") int offset,
                  EncoreCallback<ListItemsResponse<CollectionPlayablePojo>> callback);

    //retrieves all the songs in one request, with offset at 0 and a high limit.
    @GET("/api/library/albums/{id}/songs?offset=0&limit=500")
    void getSongs(@Path("id") String id,
                  EncoreCallback<ListItemsResponse<CollectionPlayablePojo>> callback);
}
