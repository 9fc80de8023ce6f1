/*
 * Declares Retrofit calls for the signed-in user's own tickets: paging them across all events or
 * within one event, reading one ticket's details and fetching its attachments. Every call is
 * asynchronous and reports through its callback.
 */
package com.alsatia.android.sdk.rest.modules.events;

import com.alsatia.android.sdk.rest.callbacks.EncoreCallback;
import com.alsatia.android.sdk.rest.pojo.AttachmentsPojo;
import com.alsatia.android.sdk.rest.pojo.events.TicketPojo;
import com.alsatia.android.sdk.rest.responses.events.TicketsResponse;

import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

public interface EventsUserApi {

    /**
     * Fetches the attachments of one ticket; unlike the list calls it takes no paging parameters.
     */
    @GET("/api/events/{event_id}/tickets/{ticket_id}/attachments")
    void getEventTicketAttachments(@Path("event_id") String event_id,
                                  @Path("ticket_id") String ticket_id,
                                  EncoreCallback<AttachmentsPojo> callback);

    /**
     * Pages only the tickets for one event; limit and offset are primitives and always reach the
     * query.
     */
    @GET("/api/events/{event_id}/user/tickets")
    void getEventTickets(@Path("event_id") String event_id,
                         @Query("limit") int limit,
                         @Query("offset") int offset, EncoreCallback<TicketsResponse> callback);

    // Tickets ///////////////////////////////////////////////////////////////

    @GET("/api/events/user/tickets")
    void getTickets(@Query("limit") int limit,
                    @Query("offset") int offset, EncoreCallback<TicketsResponse> callback);

    /**
     * Same path and paging as the preceding overload, plus a sort query parameter that Retrofit
     * leaves out when null.
     */
    @GET("/api/events/user/tickets")
    void getTickets(@Query("limit") int limit,
                    @Query("offset") int offset,
                    @Query("sort") String sort, EncoreCallback<TicketsResponse> callback);

    /**
     * Targets the attachments path minus its last segment and returns the ticket itself.
     */
    @GET("/api/events/{event_id}/tickets/{ticket_id}")
    void getEventTicketInfo(@Path("event_id") String event_id,
                            @Path("ticket_id") String ticket_id,
                            EncoreCallback<TicketPojo> info);

}
