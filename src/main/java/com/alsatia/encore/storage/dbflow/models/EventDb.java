/*
 * Holds one event as a DBFlow model whose fields mirror the EventDb table columns. It is built
 * empty for cursor loading, or filled from an EventPojo or a TicketPojo. Identity for equals and
 * hashCode rests on eventId alone, matching the table's primary key.
 */
package com.alsatia.encore.storage.dbflow.models;

import android.text.TextUtils;

import com.alsatia.android.sdk.rest.pojo.LocationPojo;
import com.alsatia.android.sdk.rest.pojo.events.EventPojo;
import com.alsatia.android.sdk.rest.pojo.events.TicketPojo;
import com.alsatia.encore.storage.dbflow.pojo.EventArtistsArrayDb;
import com.alsatia.encore.storage.dbflow.pojo.PicsArrayDb;
import com.raizlabs.android.dbflow.structure.BaseModel;

public class EventDb extends BaseModel {
    /**
     * Primary key of the table; equals, hashCode and every lookup in the adapter use it.
     */
    public String eventId;

    public String title;

    public String type;

    public String summary;

    public String details;

    public String startDate;

    public String endDate;

    public String isoStartDate;

    public String isoEndDate;

    public boolean draft;

    public boolean canceled;

    public EventArtistsArrayDb artists;

    public LocationPojo location;

    public String entityId;

    public String entityType;

    public PicsArrayDb coverImage;

    public EventDb() {}

    public EventDb(EventPojo pojo) {
        this.eventId = pojo.getId();
        this.title = pojo.getTitle();
        this.type = pojo.getType();
        this.summary = pojo.getSummary();
        this.details = pojo.getDetails();
        this.startDate = pojo.getStartDate();
        this.endDate = pojo.getEndDate();
        this.isoStartDate = pojo.getIsoStartDate();
        this.isoEndDate = pojo.getIsoEndDate();
        this.draft = pojo.isDraft();
        this.canceled = pojo.isCanceled();
        this.artists = new EventArtistsArrayDb(pojo.getArtists());
        this.location = pojo.getLocation();
        this.entityId = pojo.getEntityId();
        this.entityType = pojo.getEntityType();
        this.coverImage = new PicsArrayDb(pojo.getImage());
    }

    /**
     * Fills only the event fields a ticket carries, so type, summary, details, endDate and
     * isoEndDate stay null, and draft and canceled stay false. Because the adapter saves with
     * INSERT OR REPLACE, saving this object replaces any stored row with the same eventId,
     * clearing those fields.
     */
    public EventDb(TicketPojo pojo) {
        this.eventId = pojo.getEventId();
        this.title = pojo.getEventTitle();
        this.artists = new EventArtistsArrayDb(pojo.getEventArtists());
        this.location = pojo.getEventLocation();
        this.startDate = pojo.getEventStartDate();
        this.isoStartDate = pojo.getEventIsoStartDate();
        this.coverImage = new PicsArrayDb(pojo.getEventImage());
        this.entityId = pojo.getEntityId();
        this.entityType = pojo.getEntityType();
    }

    /**
     * events with same ids should equals
     */
    @Override public boolean equals(Object o) {
        // TextUtils.equals treats two null ids as equal, so any two EventDb objects without an
        // eventId compare equal.
        return o != null && (o instanceof EventDb) && TextUtils.equals(((EventDb) o).eventId, this.eventId);
    }

    @Override public int hashCode() {
        int result = 17;
        // Uses only eventId so it stays consistent with equals. The result is 527 +
        // eventId.hashCode(), or 527 for a null eventId, because 31 * 17 = 527.
        result = 31 * result + (this.eventId != null ? this.eventId.hashCode() : 0);
        return result;
    }
}
