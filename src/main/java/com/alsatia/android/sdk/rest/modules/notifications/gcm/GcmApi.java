/*
 * Manages a push-notification instance record on the server, keyed by the instance id placed in
 * every path. Most operations come in pairs: a void form that reports through an EncoreCallback,
 * and a form that blocks and returns a SimpleEncoreResponse. Registering and removing act on the
 * instance URL itself, while the /user sub-resource links a user to the instance or unlinks one,
 * using the user given in a UserIdBody.
 */
package com.alsatia.android.sdk.rest.modules.notifications.gcm;

import com.alsatia.android.sdk.rest.callbacks.EncoreCallback;
import com.alsatia.android.sdk.rest.methods.DELETE_WITH_BODY;
import com.alsatia.android.sdk.rest.pojo.notifications.gcm.GcmInstanceInfo;
import com.alsatia.android.sdk.rest.requests.UserIdBody;
import com.alsatia.android.sdk.rest.responses.SimpleEncoreResponse;

import org.jetbrains.annotations.NotNull;

import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;

public interface GcmApi {

    @GET("/api/notifications/gcm/{instance_id}")
    void getInfo(@Path("instance_id") String instanceId,
                 @NotNull EncoreCallback<GcmInstanceInfo> callback);

    /**
     * Registration is a PUT to the same URL that getInfo reads.
     */
    @PUT("/api/notifications/gcm/{instance_id}")
    void register(@Path("instance_id") String instanceId,
                  @NotNull final EncoreCallback<GcmInstanceInfo> callback);

    /**
     * Blocking form of register that returns the result to the caller instead of using a callback.
     */
    @PUT("/api/notifications/gcm/{instance_id}")
    SimpleEncoreResponse<GcmInstanceInfo> register(@Path("instance_id") String instanceId);

    @DELETE("/api/notifications/gcm/{instance_id}")
    void unregister(@Path("instance_id") String instanceId,
                    @NotNull final EncoreCallback<Void> callback);

    @DELETE("/api/notifications/gcm/{instance_id}")
    SimpleEncoreResponse<Void> unregister(@Path("instance_id") String instanceId);

    /**
     * POST with no body to the /sync sub-resource; the callback receives the instance info.
     */
    @POST("/api/notifications/gcm/{instance_id}/sync")
    void sync(@Path("instance_id") String instanceId,
                    @NotNull final EncoreCallback<GcmInstanceInfo> callback);

    @PUT("/api/notifications/gcm/{instance_id}/user")
    void associateUser(@Path("instance_id") String instanceId,
                       @Body UserIdBody body,
                       @NotNull EncoreCallback<GcmInstanceInfo> callback);

    @PUT("/api/notifications/gcm/{instance_id}/user")
    SimpleEncoreResponse<GcmInstanceInfo> associateUser(@Path("instance_id") String instanceId,
                                                        @Body UserIdBody body);

    /**
     * Uses the custom DELETE_WITH_BODY method because Retrofit's own DELETE cannot carry the
     * UserIdBody that this request needs.
     */
    @DELETE_WITH_BODY("/api/notifications/gcm/{instance_id}/user")
    void disassociateUser(@Path("instance_id") String instanceId,
                          @Body UserIdBody body,
                          @NotNull EncoreCallback<GcmInstanceInfo> callback);

    @DELETE_WITH_BODY("/api/notifications/gcm/{instance_id}/user")
    SimpleEncoreResponse<GcmInstanceInfo> disassociateUser(@Path("instance_id") String instanceId,
                                                           @Body UserIdBody body);

}
