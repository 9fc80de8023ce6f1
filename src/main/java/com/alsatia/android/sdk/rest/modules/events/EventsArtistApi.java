/*
 * Declares Retrofit calls for handling an event's tickets at the door: paging the ticket list,
 * reading one ticket, switching it between processed and unprocessed, and paging events. Every
 * call is asynchronous, and its last parameter receives the result.
 */
package com.alsatia.android.sdk.rest.modules.events;

import com.alsatia.android.sdk.rest.callbacks.EncoreCallback;
import com.alsatia.android.sdk.rest.pojo.events.TicketPojo;
import com.alsatia.android.sdk.rest.responses.events.EventsResponse;
import com.alsatia.android.sdk.rest.responses.events.TicketsResponse;

import retrofit.http.GET;
import retrofit.http.PATCH;
import retrofit.http.Path;
import retrofit.http.Query;

public interface EventsArtistApi {

    /**
     * Pages through one event's tickets; limit and offset are primitive ints, so they are always
     * written into the query, 0 included, while context_id is sent as given.
     */
    @GET("/api/events/{event_id}/tickets")
    void getEventDoorlist(@Path("event_id") String event_id,
                          @Query("context_id") String context_id,
                          @Query("limit") int limit,
                          @Query("offset") int offset, EncoreCallback<TicketsResponse> callback);

    /**
     * A PATCH with no body that marks one ticket, addressed by event and ticket code, as
     * processed; unprocessTicket below reverses it on the sibling path.
     */
    @PATCH("/api/events/{event_id}/tickets/{ticket_code}/process")
    void processTicket(@Path("event_id") String eventId,
                           @Path("ticket_code") String ticket_code,
                           @Query("context_id") String contextId, EncoreCallback<TicketPojo> response);

    @PATCH("/api/events/{event_id}/tickets/{ticket_code}/unprocess")
    void unprocessTicket(@Path("event_id") String eventId,
                           @Path("ticket_code") String ticket_code,
                           @Query("context_id") String contextId, EncoreCallback<TicketPojo> response);

    /**
     * Reads a single ticket by event and ticket code, scoped by the same context_id as the other
     * calls.
     */
    @GET("/api/events/{event_id}/tickets/{ticket_code}")
    void getTicket(@Path("event_id") String eventId,
                   @Path("ticket_code") String ticketCode,
                   @Query("context_id") String contextId,
                   EncoreCallback<TicketPojo> response);

    /**
     * Pages events for a context with the same limit and offset pair as the doorlist.
     */
    @GET("/api/events/")
    void getEvents(@Query("context_id") String contextId,
                   @Query("limit") int limit,
                   @Query("offset") int offset, EncoreCallback<EventsResponse> callback);
}
