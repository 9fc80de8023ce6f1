/*
 * Declares Retrofit calls for artists in the user's library: paged listing with optional search
 * and sort, one artist by id, removal of one or many, and each artist's songs and albums. Every
 * call is asynchronous; the overloads differ only in which query parameters they add, and two of
 * them fix the paging in the path.
 */
package com.alsatia.android.sdk.rest.modules.library;

import com.alsatia.android.sdk.rest.callbacks.EncoreCallback;
import com.alsatia.android.sdk.rest.methods.DELETE_WITH_BODY;
import com.alsatia.android.sdk.rest.pojo.media.albums.CollectionAlbumPojo;
import com.alsatia.android.sdk.rest.pojo.media.artists.CollectionArtistPojo;
import com.alsatia.android.sdk.rest.pojo.media.playables.CollectionPlayablePojo;
import com.alsatia.android.sdk.rest.pojo.utils.IdsListPojo;
import com.alsatia.android.sdk.rest.responses.ListItemsResponse;

import java.util.List;

import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

public interface LibArtistsApi {

    /**
     * Plain paged listing; limit and offset are primitives and always sent.
     */
    @GET("/api/library/artists/")
    void get(@Query("limit") int limit,
             @Query("offset") int offset,
             EncoreCallback<ListItemsResponse<CollectionArtistPojo>> callback);

    /**
     * Adds search and sort; Retrofit 1 leaves either out when null, so nulls reduce this to the
     * shorter overload.
     */
    @GET("/api/library/artists/")
    void get(@Query("limit") int limit,
             @Query("offset") int offset,
             @Query("search") String search,
             @Query("sort") String sort,
             EncoreCallback<ListItemsResponse<CollectionArtistPojo>> callback);

    /**
     * Unlike the album lookup, this one returns the collection form of the artist.
     */
    @GET("/api/library/artists/{id}")
    void get(@Path("id") String id,
             EncoreCallback<CollectionArtistPojo> callback);

    /**
     * Bulk removal sends the ids in a DELETE body through DELETE_WITH_BODY and gets back a list of
     * strings.
     */
    @DELETE_WITH_BODY("/api/library/artists/")
    void remove(@Body IdsListPojo ids,
                EncoreCallback<List<String>> callback);

    /**
     * Removes one artist by id in the path; no response body is expected.
     */
    @DELETE("/api/library/artists/{id}")
    void remove(@Path("id") String id,
                EncoreCallback<Void> callback);

    /**
     * Pages one artist's songs with caller-chosen limit and offset.
     */
    @GET("/api/library/artists/{id}/songs")
    void getSongs(@Path("id") String id,
                  @Query("limit") int limit,
                  @Query("offset") int offset,
                  EncoreCallback<ListItemsResponse<CollectionPlayablePojo>> callback);

    /**
     * Same as the paged songs call plus a sort parameter, omitted by Retrofit when null.
     */
    @GET("/api/library/artists/{id}/songs")
    void getSongs(@Path("id") String id,
                  @Query("limit") int limit,
                  @Query("offset") int offset,
                  @Query("sort") String sort,
                  EncoreCallback<ListItemsResponse<CollectionPlayablePojo>> callback);

    //retrieves all the songs in one request, with offset at 0 and a high limit.
    @GET("/api/library/artists/{id}/songs?offset=0&limit=500")
    void getSongs(@Path("id") String id,
                  EncoreCallback<ListItemsResponse<CollectionPlayablePojo>> callback);

    /**
     * Pages one artist's albums; the overload below fixes offset 0 and limit 500 in the path, so
     * beyond 500 albums this paged form is needed.
     */
    @GET("/api/library/artists/{id}/albums")
    void getAlbums(@Path("id") String id,
                   @Query("limit") int limit,
                   @Query("offset") int offset,
                   EncoreCallback<ListItemsResponse<CollectionAlbumPojo>> callback);

    //retrieves all the albums in one request, with offset at 0 and a high limit.
    @GET("/api/library/artists/{id}/albums?offset=0&limit=500")
    void getAlbums(@Path("id") String id,
                   EncoreCallback<ListItemsResponse<CollectionAlbumPojo>> callback);

}
