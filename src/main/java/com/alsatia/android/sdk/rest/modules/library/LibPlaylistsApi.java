/*
 * Declares Retrofit calls for the user's playlists: paged listing with optional search and sort,
 * fetching changes, creating, updating and deleting a playlist, and reading, adding and removing
 * its entries. Every call is asynchronous and reports through its callback.
 */
package com.alsatia.android.sdk.rest.modules.library;

import com.alsatia.android.sdk.rest.callbacks.EncoreCallback;
import com.alsatia.android.sdk.rest.methods.DELETE_WITH_BODY;
import com.alsatia.android.sdk.rest.pojo.media.playables.CollectionPlayablePojo;
import com.alsatia.android.sdk.rest.pojo.playlists.PlaylistPojo;
import com.alsatia.android.sdk.rest.pojo.utils.EntriesListPojo;
import com.alsatia.android.sdk.rest.requests.CreatePlaylistBody;
import com.alsatia.android.sdk.rest.responses.ListItemsResponse;

import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.PATCH;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface LibPlaylistsApi {

    @GET("/api/library/playlists/")
    void get(@Query("limit") int limit,
             @Query("offset") int offset,
             EncoreCallback<ListItemsResponse<PlaylistPojo>> callback);

    /**
     * Adds search and sort to the paged listing; Retrofit 1 omits null query values, so nulls give
     * the shorter overload's request.
     */
    @GET("/api/library/playlists/")
    void get(@Query("limit") int limit,
             @Query("offset") int offset,
             @Query("search") String search,
             @Query("sort") String sort,
             EncoreCallback<ListItemsResponse<PlaylistPojo>> callback);

    /**
     * Fetches one playlist by id.
     */
    @GET("/api/library/playlists/{id}")
    void get(@Path("id") String id,
             EncoreCallback<PlaylistPojo> callback);

    /**
     * Uses the listing path and tells the server to return changes only through the since value,
     * which is passed as an unparsed string alongside normal paging.
     */
    @GET("/api/library/playlists/")
    void getChanges(@Query("since") String since,
                    @Query("limit") int limit,
                    @Query("offset") int offset,
                    EncoreCallback<ListItemsResponse<PlaylistPojo>> callback);

    /**
     * Posts a CreatePlaylistBody and receives the created playlist.
     */
    @POST("/api/library/playlists/")
    void create(@Body CreatePlaylistBody createPlaylistBody,
                EncoreCallback<PlaylistPojo> callback);

    /**
     * Takes the patch body as a plain String and hands it to the adapter's converter like any
     * other body, so its shape is up to the caller.
     */
    @PATCH("/api/library/playlists/{id}")
    void update(@Path("id") String id,
                @Body String body,
                EncoreCallback<PlaylistPojo> callback);

    /**
     * Deletes a playlist by id in the path; no response body is expected.
     */
    @DELETE("/api/library/playlists/{id}")
    void delete(@Path("id") String id,
                EncoreCallback<Void> callback);

    /**
     * Pages one playlist's entries with caller-chosen limit and offset.
     */
    @GET("/api/library/playlists/{id}/entries")
    void getEntries(@Path("id") String id,
                    @Query("limit") int limit,
                    @Query("offset") int offset,
                    EncoreCallback<ListItemsResponse<CollectionPlayablePojo>> callback);

    /**
     * Deprecated in favour of the paged overload; it sends no limit or offset at all, leaving the
     * page size to the server.
     */
    @Deprecated
    @GET("/api/library/playlists/{id}/entries") //requests the entries without pagination parameters
    void getEntries(@Path("id") String id,
                    EncoreCallback<ListItemsResponse<CollectionPlayablePojo>> callback);

    /**
     * Posts an EntriesListPojo to append entries; the callback carries no value.
     */
    @POST("/api/library/playlists/{id}/entries")
    void addEntries(@Path("id") String id,
                    @Body EntriesListPojo entries,
                    EncoreCallback<Void> callback);

    /**
     * Removes entries by sending the same EntriesListPojo shape as addEntries in the body of a
     * DELETE through DELETE_WITH_BODY.
     */
    @DELETE_WITH_BODY("/api/library/playlists/{id}/entries")
    void deleteEntries(@Path("id") String id,
                       @Body EntriesListPojo entries,
                       EncoreCallback<Void> callback);

}
