package com.alsatia.android.sdk.rest.modules.notifications;

import com.alsatia.android.sdk.rest.callbacks.EncoreCallback;
import com.alsatia.android.sdk.rest.pojo.utils.IdsListPojo;
import com.alsatia.android.sdk.rest.responses.EncoreResponse;
import com.alsatia.android.sdk.rest.responses.notifications.NotificationItemsResponse;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * Every call carries the x-context-id header. Nullable query values are dropped from the URL
 * rather than sent empty.
 */
public interface NotificationsApi {

    /**
     * @param contextId the context id sent in the x-context-id header
     * @param lastNotificationTimestamp the timestamp of the most recent pulled notification
     * @param from the number of notifications to be ignored
     * @param limit the total number of notifications to return
     */
    @GET("/api/notifications/pull")
    void pull(
            @Header("x-context-id") String contextId,
            @Nullable @Query("since") Long lastNotificationTimestamp,
            @Nullable @Query("from") Integer from,
            @Nullable @Query("limit") Integer limit,
            @NotNull EncoreCallback<NotificationItemsResponse> callback);

    /**
     * markAsRead and markAllAsRead hit the same endpoint; only the body tells them apart.
     * markAllAsRead sends no body, so its content-type is declared by hand, since Retrofit only
     * derives one from a body.
     */
    @POST("/api/notifications/read")
    void markAsRead(@Header("x-context-id") String contextId, @NotNull @Body IdsListPojo ids, @NotNull EncoreCallback<EncoreResponse> callback);

    /**
     * Clears the alerts, sending only the context-id header.
     */
    @Headers("content-type: application/json; charset=utf-8")
    @POST("/api/notifications/read")
    void markAllAsRead(@Header("x-context-id") String contextId, @NotNull EncoreCallback<EncoreResponse> callback);

}
