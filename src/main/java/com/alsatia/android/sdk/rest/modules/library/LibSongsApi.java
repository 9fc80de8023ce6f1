/*
 * Declares Retrofit calls for songs in the user's library: editing one, paged listing with
 * optional sort or search, fetching changes, removing one or many, and uploading a file. All are
 * asynchronous except one bulk remove that returns SimpleEncoreResponse and blocks the calling
 * thread.
 */
package com.alsatia.android.sdk.rest.modules.library;

import com.alsatia.android.sdk.rest.callbacks.EncoreCallback;
import com.alsatia.android.sdk.rest.methods.DELETE_WITH_BODY;
import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.android.sdk.rest.pojo.media.playables.CollectionPlayablePojo;
import com.alsatia.android.sdk.rest.pojo.utils.IdsListPojo;
import com.alsatia.android.sdk.rest.responses.ListItemsResponse;
import com.alsatia.android.sdk.rest.responses.SimpleEncoreResponse;

import java.util.List;

import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

public interface LibSongsApi {

    /**
     * Sends the whole PlayablePojo as the PUT body to the collection path rather than to a
     * per-song path.
     */
    @PUT("/api/library/songs/")
    void edit(@Body PlayablePojo playable,
              EncoreCallback<Void> callback);

    @GET("/api/library/songs")
    void get(@Query("limit") int limit,
             @Query("offset") int offset,
             EncoreCallback<ListItemsResponse<CollectionPlayablePojo>> callback);

    /**
     * Adds a sort parameter to the paged listing; Retrofit 1 omits it when null.
     */
    @GET("/api/library/songs")
    void get(@Query("limit") int limit,
             @Query("offset") int offset,
             @Query("sort") String sort,
             EncoreCallback<ListItemsResponse<CollectionPlayablePojo>> callback);

    /**
     * Named filter but sends its argument as the search query on the same path as get.
     */
    @GET("/api/library/songs")
    void filter(@Query("limit") int limit,
                @Query("offset") int offset,
                @Query("search") String filter,
                EncoreCallback<ListItemsResponse<CollectionPlayablePojo>> callback);

    /**
     * Shares the listing path and asks for changes only through the since query, passed as a raw
     * string.
     */
    @GET("/api/library/songs")
    void getChanges(@Query("since") String since,
                    @Query("limit") int limit,
                    @Query("offset") int offset,
                    EncoreCallback<ListItemsResponse<CollectionPlayablePojo>> callback);

    /**
     * Bulk removal carries the ids in a DELETE body through DELETE_WITH_BODY and reports a list of
     * strings to the callback.
     */
    @DELETE_WITH_BODY("/api/library/songs/")
    void remove(@Body IdsListPojo ids,
                EncoreCallback<List<String>> callback);

    /**
     * Blocking form of the bulk removal that returns the list directly; in Retrofit 1 failures are
     * thrown as RetrofitError.
     */
    @DELETE_WITH_BODY("/api/library/songs/")
    SimpleEncoreResponse<List<String>> remove(@Body IdsListPojo ids);

    /**
     * Removes one song by id in the path; no response body is expected.
     */
    @DELETE("/api/library/songs/{id}")
    void remove(@Path("id") String id,
                EncoreCallback<Void> callback);

    /**
     * Multipart upload that sends the TypedFile as the part named file, using the MIME type given
     * to it, and returns the created library song.
     */
    @Multipart
    @POST("/api/library/songs/")
    void uploadSong(@Part("file") TypedFile file,
                    EncoreCallback<CollectionPlayablePojo> callback);

}
