/*
 * Holds one purchased ticket as a DBFlow model, filled from a TicketPojo together with a
 * TicketTypeDb and an EventDb built from that same pojo. Identity in equals and hashCode rests on
 * id, the table's primary key.
 */
package com.alsatia.encore.storage.dbflow.models;

import android.text.TextUtils;

import com.alsatia.android.sdk.rest.pojo.events.TicketPojo;
import com.raizlabs.android.dbflow.structure.BaseModel;

public class UserTicketDb extends BaseModel {

    public String id;

    public boolean canceled;

    public boolean confirmed;

    public boolean processed;

    public String processedDatetime;

    public String purchasedDatetime;

    public String orderId;

    public String code;

    public String userId;

    public String userName;

    public String pdfUrl;

    public String qrCodeUrl;

    /**
     * Saved as the ticketTypeId column only, and loading reads the TicketTypeDb row back by that
     * id.
     */
    public TicketTypeDb ticketType;

    /**
     * Saved as the eventId column only, and loading looks up the EventDb row by it.
     */
    public EventDb event;

    public UserTicketDb() {
    }

    public UserTicketDb(TicketPojo ticket) {
        this.id = ticket.getId();
        this.canceled = ticket.isCanceled();
        this.confirmed = ticket.isConfirmed();
        this.processed = ticket.isProcessed();
        this.processedDatetime = ticket.getProcessedTimestamp();
        this.purchasedDatetime = ticket.getPurchasedTimestamp();
        this.orderId = ticket.getOrderId();
        this.code = ticket.getCode();
        this.userId = ticket.getUserId();
        this.userName = ticket.getUserName();
        // With no attachments, both URLs stay null and are stored as NULL.
        if (null != ticket.attachments) {
            this.pdfUrl = ticket.attachments.getPdfUrl();
            this.qrCodeUrl = ticket.attachments.getQrUrl();
        }
        // Both related objects are built from the same ticket, so the ticket type carries only the
        // ticket's type fields, with its counters left at 0.
        this.ticketType = new TicketTypeDb(ticket);
        this.event = new EventDb(ticket);
    }

    @Override
    public boolean equals(Object obj) {
        if (null != obj && obj instanceof UserTicketDb) {
            // Two null ids compare equal through TextUtils.equals.
            return TextUtils.equals(((UserTicketDb) obj).id, id);
        }
        return false;
    }

    @Override
    public int hashCode() {
        int hashCode = 17;
        // Needs a non-null id, and the result is 527 plus id.hashCode().
        hashCode = hashCode * 31 + id.hashCode();
        return hashCode;
    }
}
