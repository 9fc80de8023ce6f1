/*
 * Builds a TicketPojo from a stored UserTicketDb in one static method. It copies the ticket's own
 * fields first, then the event fields and the ticket-type fields when those relations are present.
 * Last, it wraps the PDF and QR code URLs in an AttachmentsPojo.
 */
package com.alsatia.encore.storage.dbflow.factories;

import com.alsatia.android.sdk.rest.pojo.AttachmentsPojo;
import com.alsatia.android.sdk.rest.pojo.events.TicketPojo;
import com.alsatia.encore.storage.dbflow.DbHelper;
import com.alsatia.encore.storage.dbflow.models.EventDb;
import com.alsatia.encore.storage.dbflow.models.TicketTypeDb;
import com.alsatia.encore.storage.dbflow.models.UserTicketDb;

public class TicketFactory {

    public static TicketPojo getTicketPojo(UserTicketDb ticket) {
        TicketPojo ticketPojo = new TicketPojo();

        // Set ticket
        ticketPojo.id = ticket.id;
        ticketPojo.orderId = ticket.orderId;
        ticketPojo.code = ticket.code;

        ticketPojo.canceled = ticket.canceled;
        ticketPojo.confirmed = ticket.confirmed;

        ticketPojo.processed = ticket.processed;
        ticketPojo.processedTimestamp = ticket.processedDatetime;
        ticketPojo.purchasedTimestamp = ticket.purchasedDatetime;

        ticketPojo.userId = ticket.userId;
        ticketPojo.userName = ticket.userName;

        // Set event
        if (ticket.event != null) {
            // When the ticket has no event, every event-derived field stays unset.
            EventDb event = ticket.event;

            ticketPojo.entityId = event.entityId;
            ticketPojo.entityType = event.entityType;

            ticketPojo.eventId = event.eventId;
            ticketPojo.eventArtists = DbHelper.getArtistPojoArray(event.artists);
            ticketPojo.eventTitle = event.title;
            ticketPojo.eventIsoStartDate = event.isoStartDate;
            ticketPojo.eventStartDate = event.startDate;
            // coverImage is dereferenced without a check, so any event reaching this line needs a
            // non-null cover image.
            ticketPojo.eventImage = event.coverImage.pics;
            ticketPojo.eventLocation = event.location;
        }

        if (ticket.ticketType != null) {
            // Set ticketType
            TicketTypeDb ticketType = ticket.ticketType;

            // When ticketType is null, the type id, name, description and price stay unset.
            ticketPojo.ticketTypeId = ticketType.id;
            ticketPojo.ticketTypeName = ticketType.name;
            ticketPojo.ticketTypeDescription = ticketType.description;

            ticketPojo.price = ticket.ticketType.price;
        }

        // Set attachments
        final AttachmentsPojo attachments = new AttachmentsPojo();
        // An attachments object is always created and attached, even when both URLs are null.
        attachments.pdfUrl = ticket.pdfUrl;
        attachments.qrUrl = ticket.qrCodeUrl;

        ticketPojo.attachments = attachments;

        return ticketPojo;
    }
}
