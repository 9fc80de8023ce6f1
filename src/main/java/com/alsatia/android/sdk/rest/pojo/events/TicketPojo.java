/*
 * Holds one purchased ticket together with its event's title, dates, artists, location and image,
 * plus order, price, user and attachment data, and parcels it for passing between Android
 * components. The Parcel constructor and writeToParcel walk the fields in one shared order that
 * differs from the declaration order, so the two methods must be edited together. Processing state
 * and attachments can be changed after construction through setters. getFilterableTexts exposes
 * the event title for text filtering through the Filterable interface.
 */
package com.alsatia.android.sdk.rest.pojo.events;

import android.os.Parcel;
import android.os.Parcelable;

import com.alsatia.android.sdk.rest.pojo.ArtistPojo;
import com.alsatia.android.sdk.rest.pojo.AttachmentsPojo;
import com.alsatia.android.sdk.rest.pojo.LocationPojo;
import com.alsatia.android.sdk.rest.pojo.PicturePojo;
import com.alsatia.android.sdk.rest.pojo.PricePojo;
import com.alsatia.android.sdk.rest.pojo.account.AccountInfoPojo;
import com.alsatia.android.sdk.utils.Filterable;

import java.util.Arrays;

public class TicketPojo implements Parcelable, Filterable{
	
	public boolean canceled;

    public String code;

    public boolean confirmed;

    public String entityId;

    public String entityType;

    public String eventId;

    public ArtistPojo[] eventArtists;

    public LocationPojo eventLocation;
    
    public PicturePojo[] eventImage;

    public String eventStartDate;

    public String eventIsoStartDate;
    
    public String eventTitle;

    public String id;

    public String orderId;

    public PricePojo price;

    public boolean processed;

    public String processedTimestamp;

    public String purchasedTimestamp;

    public String ticketTypeId;

    public String ticketTypeName;

    public String userId;

    public String userName;

    public AttachmentsPojo attachments;

    public String ticketTypeDescription;
    
    public AccountInfoPojo user;


	/**
	 * Leaves all fields null or false, for callers that fill the public fields themselves.
	 */
	public TicketPojo() {
	}

    /**
     * Must mirror writeToParcel step for step: eventStartDate, eventIsoStartDate and eventTitle
     * follow eventLocation in both methods, not in declaration order, and any mismatch moves every
     * later read onto the wrong field.
     */
    public TicketPojo(Parcel in) {
        // An int of 1 becomes true; 0 or any other value becomes false.
        canceled = in.readInt() == 1;
        code = in.readString();
        confirmed = in.readInt() == 1;
        entityId = in.readString();
        entityType = in.readString();
        eventId = in.readString();
        
        // Converts the untyped Parcelable[] into an ArtistPojo[] of the same length; a null array
        // stays null.
        Parcelable[] temp1 = in.readParcelableArray(ArtistPojo.class.getClassLoader());
        eventArtists = temp1 != null ? Arrays.copyOf(temp1, temp1.length, ArtistPojo[].class) : null;
        eventLocation = in.readParcelable(LocationPojo.class.getClassLoader());
        
        eventStartDate = in.readString();
        eventIsoStartDate = in.readString();
        eventTitle = in.readString();
        
        Parcelable[] temp2 = in.readParcelableArray(PicturePojo.class.getClassLoader());
        eventImage = temp2 != null ? Arrays.copyOf(temp2, temp2.length, PicturePojo[].class) : null;
        
        id = in.readString();
        orderId = in.readString();
        
        price = in.readParcelable(PricePojo.class.getClassLoader());
        processed = in.readInt() == 1;
        processedTimestamp = in.readString();
        
        purchasedTimestamp = in.readString();
        
        ticketTypeId = in.readString();
        ticketTypeName = in.readString();
        userId = in.readString();
        userName = in.readString();
        
        attachments = in.readParcelable(AttachmentsPojo.class.getClassLoader());
        ticketTypeDescription = in.readString();
        
        user = in.readParcelable(AccountInfoPojo.class.getClassLoader());
    }

	public boolean isCanceled() {
		return canceled;
	}

	public String getCode() {
		return code;
	}

	public boolean isConfirmed() {
		return confirmed;
	}

	public String getEntityId() {
		return entityId;
	}

	public String getEntityType() {
		return entityType;
	}

	public ArtistPojo[] getEventArtists() {
		return eventArtists;
	}

	public String getEventId() {
		return eventId;
	}

	public LocationPojo getEventLocation() {
		return eventLocation;
	}

	public String getEventTitle() {
		return eventTitle;
	}

	public PicturePojo[] getEventImage() {
		return eventImage;
	}

	public String getEventStartDate() {
		return eventStartDate;
	}

	public String getEventIsoStartDate() {
		return eventIsoStartDate;
	}

	public String getId() {
		return id;
	}

	public String getOrderId() {
		return orderId;
	}

	public PricePojo getPrice() {
		return price;
	}

	public boolean isProcessed() {
		return processed;
	}

	public String getPurchasedTimestamp() {
		return purchasedTimestamp;
	}

	public String getTicketTypeId() {
		return ticketTypeId;
	}

	public String getTicketTypeName() {
		return ticketTypeName;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getTicketTypeDescription() {
		return ticketTypeDescription;
	}

	public AttachmentsPojo getAttachments() {
		return attachments;
	}
	
	public String getProcessedTimestamp() {
		return processedTimestamp;
	}
	
	/**
	 * These three setters let a ticket be given attachments, marked processed and timestamped
	 * after it was built; nothing links processed to processedTimestamp, so setting one leaves the
	 * other unchanged.
	 */
	public void setAttachments(AttachmentsPojo attachments) {
		this.attachments = attachments;
	}
	
	public void setProcessed(boolean processed) {
		this.processed = processed;
	}
	
	public void setProcessedTimestamp(String processedTimestamp) {
		this.processedTimestamp = processedTimestamp;
	}
	
	public AccountInfoPojo getUser() {
		return user;
	}

	@Override
	public String toString() {
		// A null eventLocation prints as "unknown" instead of throwing. For example, title Gala,
		// id 7 and no location give "[Ticket] Gala (7) @ unknown at ..."; other null fields print
		// as the word null.
		return "[Ticket] " + eventTitle + " (" + id + ")" + " @ " + (eventLocation != null ? eventLocation.getName() : "unknown") + " at " + eventStartDate + "; type: " + ticketTypeName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order is the contract that the Parcel constructor reads back; booleans go out
		// as 1 or 0.
		dest.writeInt(canceled ? 1 : 0);
		dest.writeString(code);
		dest.writeInt(confirmed ? 1 : 0);
		dest.writeString(entityId);
		dest.writeString(entityType);
		dest.writeString(eventId);
		dest.writeParcelableArray(eventArtists, flags);
		dest.writeParcelable(eventLocation, flags);
		dest.writeString(eventStartDate);
		dest.writeString(eventIsoStartDate);
		dest.writeString(eventTitle);
		dest.writeParcelableArray(eventImage, flags);
		dest.writeString(id);
		dest.writeString(orderId);
		// Nested Parcelables receive the same flags that were passed in here.
		dest.writeParcelable(price, flags);
		dest.writeInt(processed ? 1 : 0);
        dest.writeString(processedTimestamp);
		dest.writeString(purchasedTimestamp);
		dest.writeString(ticketTypeId);
		dest.writeString(ticketTypeName);
		dest.writeString(userId);
		dest.writeString(userName);
        dest.writeParcelable(attachments, flags);
		dest.writeString(ticketTypeDescription);
		dest.writeParcelable(user, flags);
	}

	/**
	 * Static hook that Android uses to recreate tickets; newArray returns an array of nulls.
	 */
	public static final Parcelable.Creator<TicketPojo> CREATOR = new Parcelable.Creator<TicketPojo>() {
		@Override
		public TicketPojo createFromParcel(Parcel in) {
			return new TicketPojo(in);
		}

		@Override
		public TicketPojo[] newArray(int size) {
			return new TicketPojo[size];
		}
	};	
	
	@Override
	public String[] getFilterableTexts() {
		return new String[]{eventTitle};
	}
}
