/*
 * Declares Retrofit endpoints for the activity feed: details of a photo, playable, album or video,
 * and a bulk social lookup. Every call sends the caller's context id in an x-context-id header.
 */
package com.alsatia.android.sdk.rest.modules.activity;

import com.alsatia.android.sdk.rest.callbacks.EncoreCallback;
import com.alsatia.android.sdk.rest.pojo.IdTypePojo;
import com.alsatia.android.sdk.rest.pojo.social.SocialInfo;
import com.alsatia.android.sdk.rest.pojo.social.SocialSubjectPojo;
import com.alsatia.android.sdk.rest.responses.SimpleEncoreResponse;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * Activity feed endpoints.
 */
public interface ActivityApi {

	/**
	 * The photo id fills the {photo_id} path segment; the detail methods below follow the same
	 * shape with their own segment.
	 */
	@GET("/api/activity/details/photo/{photo_id}")
	void getPhoto(@Header("x-context-id") String xContextId,
	              @Path("photo_id") String photoId,
	              @NotNull EncoreCallback<SocialSubjectPojo> callback);

	@GET("/api/activity/details/playable/{playable_id}")
	void getPlayable(@Header("x-context-id") String xContextId,
	                 @Path("playable_id") String playableId,
	                 @NotNull EncoreCallback<SocialSubjectPojo> callback);

	@GET("/api/activity/details/album/{album_id}")
	void getAlbum(@Header("x-context-id") String xContextId,
	              @Path("album_id") String albumId,
	              @NotNull EncoreCallback<SocialSubjectPojo> callback);

	@GET("/api/activity/details/video/{video_id}")
	void getSocialVideo(@Header("x-context-id") String xContextId,
	                    @Path("video_id") String videoId,
	                    @NotNull EncoreCallback<SocialSubjectPojo> callback);

	/**
	 * Posts a list of id/type pairs as the JSON body, narrowed by the filter query, and delivers
	 * the matching social info through the callback.
	 */
	@POST("/api/activity/social")
	void hydrate(@Header("x-context-id") String xContextId,
	             @Query("filter") String filter,
	             @Body List<IdTypePojo> ids,
	             @NotNull EncoreCallback<List<SocialInfo>> callback);
	
	/**
	 * Same request as the callback form, but the result comes back as the return value, so the
	 * call blocks the calling thread until the response is read.
	 */
	@POST("/api/activity/social")
	SimpleEncoreResponse<List<SocialInfo>> hydrate(@Header("x-context-id") String xContextId,
	             @Query("filter") String filter,
	             @Body List<IdTypePojo> ids);

}
