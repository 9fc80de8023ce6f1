/*
 * Declares Retrofit endpoints for catalogue artists: a search by term, a single artist, and that
 * artist's albums, videos, photos and playables. Albums, videos, photos and playables each come in
 * two forms. The callback form returns void and delivers the result asynchronously. The
 * SimpleEncoreResponse form returns the result and blocks the calling thread until it arrives.
 * Paged results come wrapped in ListItemsResponse, or SocialListItemsResponse for photos.
 */
package com.alsatia.android.sdk.rest.modules.catalogue;

import com.alsatia.android.sdk.rest.callbacks.EncoreCallback;
import com.alsatia.android.sdk.rest.pojo.ArtistPojo;
import com.alsatia.android.sdk.rest.pojo.media.albums.CatalogueAlbumPojo;
import com.alsatia.android.sdk.rest.pojo.media.artists.CatalogueArtistPojo;
import com.alsatia.android.sdk.rest.pojo.media.playables.CataloguePlayablePojo;
import com.alsatia.android.sdk.rest.pojo.social.SocialSubjectPojo;
import com.alsatia.android.sdk.rest.pojo.social.post.PhotoSocialPostPojo;
import com.alsatia.android.sdk.rest.responses.ListItemsResponse;
import com.alsatia.android.sdk.rest.responses.SimpleEncoreResponse;
import com.alsatia.android.sdk.rest.responses.SocialListItemsResponse;

import java.util.List;

import org.jetbrains.annotations.Nullable;

import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Path;
import retrofit.http.Query;

public interface CatArtistsApi {

    /*
	 * Artists
	 */
	
	@GET("/api/catalogue/artists")
    void get(@Query("limit") @Nullable Integer limit,
             @Query("term") @Nullable String term,
             EncoreCallback<List<CatalogueArtistPojo>> callback);

	/**
	 * Get artist
	 */
	@GET("/api/catalogue/artists/{artist_id}")
	void get(@Path("artist_id") String artistId,
	                      EncoreCallback<ArtistPojo> callback);
	
	/**
	 * Get artist albums
	 */
	@GET("/api/catalogue/artists/{artist_id}/albums")
	void getAlbums(@Path("artist_id") String artistId,
                                @Query("limit") @Nullable Integer limit,
	                            @Query("offset") @Nullable Integer offset,
	                            @Query("sort") @Nullable String sort,
	                            EncoreCallback<ListItemsResponse<CatalogueAlbumPojo>> callback);
	
	/**
	 * Get artist albums
	 */
	@GET("/api/catalogue/artists/{artist_id}/albums")
	SimpleEncoreResponse<ListItemsResponse<CatalogueAlbumPojo>> getAlbums(@Path("artist_id") String artistId,
                                @Query("limit") @Nullable Integer limit,
	                            @Query("offset") @Nullable Integer offset,
	                            @Query("sort") @Nullable String sort);

    /**
     * Get artist videos
     */
    @GET("/api/catalogue/artists/{artist_id}/videos")
    void getVideos(@Header("x-context-id") String xContextId,
                   @Path("artist_id") String artistId,
                   @Query("limit") @Nullable Integer limit,
                   @Query("sort") @Nullable String sort,
                   EncoreCallback<ListItemsResponse<SocialSubjectPojo>> callback);

    /**
     * Get artist videos
     */
    @GET("/api/catalogue/artists/{artist_id}/videos")
    SimpleEncoreResponse<ListItemsResponse<SocialSubjectPojo>> getVideos(@Header("x-context-id") String xContextId,
                   @Path("artist_id") String artistId,
                   @Query("limit") @Nullable Integer limit,
                   @Query("sort") @Nullable String sort);

    /**
     * Get artist photos
     */
    @GET("/api/catalogue/artists/{artist_id}/photos")
    void getPhotos(@Header("x-context-id") String xContextId,
                   @Path("artist_id") String artistId,
                   @Query("limit") @Nullable Integer limit,
                   @Query("since") @Nullable String since,
                   @Query("until") @Nullable String until,
                   EncoreCallback<SocialListItemsResponse<PhotoSocialPostPojo>> callback);
    
    /**
     * Get artist photos
     */
    @GET("/api/catalogue/artists/{artist_id}/photos")
    SimpleEncoreResponse<SocialListItemsResponse<PhotoSocialPostPojo>> getPhotos(@Header("x-context-id") String xContextId,
                   @Path("artist_id") String artistId,
                   @Query("limit") @Nullable Integer limit,
                   @Query("since") @Nullable String since,
                   @Query("until") @Nullable String until);

    /**
     * Get artist playables
     */
    @GET("/api/catalogue/artists/{artist_id}/playables")
    void getPlayables(@Path("artist_id") String artistId,
                      @Query("limit") @Nullable Integer limit,
					  @Query("offset") @Nullable Integer offset,
					  @Query("sort") @Nullable String sort,
                      EncoreCallback<ListItemsResponse<CataloguePlayablePojo>> callback);

    /**
     * Get artist playables
     */
    @GET("/api/catalogue/artists/{artist_id}/playables")
    SimpleEncoreResponse<ListItemsResponse<CataloguePlayablePojo>> getPlayables(@Path("artist_id") String artistId,
                      @Query("limit") @Nullable Integer limit,
					  @Query("offset") @Nullable Integer offset,
					  @Query("sort") @Nullable String sort);
}
