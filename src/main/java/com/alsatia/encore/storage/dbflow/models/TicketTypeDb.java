/*
 * Holds one ticket type of an event as a DBFlow model saved through TicketTypeDb$Adapter. It is
 * built either from a full TicketTypePojo or from the ticket-type fields carried on a TicketPojo.
 * Identity in equals and hashCode rests on id alone, matching the table's primary key.
 */
package com.alsatia.encore.storage.dbflow.models;

import android.text.TextUtils;

import com.alsatia.android.sdk.rest.pojo.PricePojo;
import com.alsatia.android.sdk.rest.pojo.events.TicketPojo;
import com.alsatia.android.sdk.rest.pojo.events.TicketTypePojo;
import com.raizlabs.android.dbflow.structure.BaseModel;

public class TicketTypeDb extends BaseModel {

    public String id;

    public String eventId;

    public String name;

    public String description;

    /**
     * Kept as TEXT in the price column via the PricePojo type converter.
     */
    public PricePojo price;

    public int quantity;

    public int minPerPerson;

    public int maxPerPerson;

    public int purchased;

    public int processed;

    /**
     * Kept as INTEGER via the Boolean type converter.
     */
    public boolean canceled;

    public TicketTypeDb() {

    }

    public TicketTypeDb(TicketTypePojo type) {
        this.id = type.getId();
        this.eventId = type.getEventId();
        // The pojo's type string becomes the name column.
        this.name = type.getType();
        this.description = type.getDescription();
        this.price = type.getPrice();
        this.quantity = type.getQuantity();
        this.minPerPerson = type.getMinPerPerson();
        this.maxPerPerson = type.getMaxPerPerson();
        this.purchased = type.getPurchased();
        this.processed = type.getProcessed();
        this.canceled = type.isCanceled();
    }

    /**
     * Copies only the five fields a ticket carries, so quantity, the per-person limits, purchased
     * and processed stay 0 and canceled stays false. Saving this instance replaces any stored row
     * with the same id, including those values.
     */
    public TicketTypeDb(TicketPojo ticket) {
        this.id = ticket.getTicketTypeId();
        this.eventId = ticket.getEventId();
        this.name = ticket.getTicketTypeName();
        this.description = ticket.getTicketTypeDescription();
        this.price = ticket.getPrice();
    }

    @Override
    public boolean equals(Object obj) {
        if (null != obj && obj instanceof TicketTypeDb) {
            // TextUtils.equals treats two null ids as equal, so two instances without ids compare
            // equal.
            return TextUtils.equals(((TicketTypeDb) obj).id, id);
        }
        return false;
    }

    @Override
    public int hashCode() {
        int hashCode = 17;
        // Reads id.hashCode(), so id must be non-null here. For example, an id whose hashCode is 5
        // gives 17 * 31 + 5 = 532.
        hashCode = hashCode * 31 + id.hashCode();
        return hashCode;
    }
}
