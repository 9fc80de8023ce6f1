/*
 * Holds one event's data in public fields with getters, and lets it pass between Android
 * components or processes as a Parcelable. writeToParcel flattens the fields in a fixed sequence,
 * and CREATOR hands a Parcel to the Parcel constructor, which reads them back in that same
 * sequence. The two lists must stay in step, because a Parcel carries no field names and a
 * reordered or missing entry shifts every later value. Ticketing details are nested as an
 * EventTicketingPojo, which parcels itself the same way, and the copy constructor makes a second
 * instance that shares the nested objects.
 */
package com.alsatia.android.sdk.rest.pojo.events;

import android.os.Parcel;
import android.os.Parcelable;

import com.alsatia.android.sdk.rest.pojo.ArtistPojo;
import com.alsatia.android.sdk.rest.pojo.LocationPojo;
import com.alsatia.android.sdk.rest.pojo.PicturePojo;

import java.util.Arrays;

public class EventPojo implements Parcelable {

	public String id;

	public String title;

	public String type;

	public ArtistPojo[] artists;

	public String startDate;

	public String endDate;
	
	public String isoStartDate;
	
	public String isoEndDate;

	public LocationPojo location;

	public String summary;

	public String details;

	public boolean draft;

	public EventTicketingPojo ticketing;

	public boolean canceled;

	public String entityType;

	public String entityId;

	public PicturePojo[] image;
	
	/**
	 * Leaves every field at its default (null or false), so callers can fill the public fields
	 * directly.
	 */
	public EventPojo() {
		
	}

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a new field needs its read
     * and its write inserted at the same position in both methods.
     */
    public EventPojo(Parcel in) {
        id = in.readString();
        title = in.readString();
        type = in.readString();
        
    	// readParcelableArray returns a Parcelable[], not an ArtistPojo[], so Arrays.copyOf builds
    	// a typed array of the same length; an array that was written as null stays null here.
    	Parcelable[] temp = in.readParcelableArray(ArtistPojo.class.getClassLoader());
    	artists = temp != null ? Arrays.copyOf(temp, temp.length, ArtistPojo[].class) : null;
        
    	startDate = in.readString();
        endDate = in.readString();
        isoStartDate = in.readString();
        isoEndDate = in.readString();
        
        location = in.readParcelable(LocationPojo.class.getClassLoader());
        summary = in.readString();
        details = in.readString();
        
        // Booleans travel as ints: writeToParcel sends 1 for true and 0 for false, and any value
        // other than 1 reads back as false.
        draft = in.readInt() == 1;
        
        ticketing = in.readParcelable(EventTicketingPojo.class.getClassLoader());
    	canceled = in.readInt() == 1;
    	
        entityType = in.readString();
        entityId = in.readString();
    	      
        Parcelable[] temp2 = in.readParcelableArray(PicturePojo.class.getClassLoader());
    	image = temp2 != null ? Arrays.copyOf(temp2, temp2.length, PicturePojo[].class) : null;

    }

	/**
	 * Shallow copy: artists, image, location and ticketing refer to the same objects as in other,
	 * so changing an element of artists through the copy also changes it for other.
	 */
	protected EventPojo(EventPojo other){
		id = other.id;
        title = other.title;
        type = other.type;
        artists = other.artists;
        startDate = other.startDate;
        endDate = other.endDate;
        isoStartDate = other.isoStartDate;
        isoEndDate = other.isoEndDate;
        location = other.location;
        summary = other.summary;
        details = other.details;
        draft = other.draft;
        
        ticketing = other.ticketing;
    	canceled = other.canceled;
    	
        entityType = other.entityType;
        entityId = other.entityId;
    	      
     	image = other.image;
	}
	
	public String getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}
	public String getType() {
		return type;
	}
	public ArtistPojo[] getArtists() {
		return artists;
	}
	public String getStartDate() {
		return startDate;
	}
	public String getEndDate() {
		return endDate;
	}
	public String getIsoStartDate() {
		return isoStartDate;
	}
	public String getIsoEndDate() {
		return isoEndDate;
	}
	public LocationPojo getLocation() {
		return location;
	}
	public String getSummary() {
		return summary;
	}
	public String getDetails() {
		return details;
	}
	public boolean isDraft() {
		return draft;
	}
	public EventTicketingPojo getTicketing() {
		return ticketing;
	}
	public boolean isCanceled() {
		return canceled;
	}
	public String getEntityType() {
		return entityType;
	}
	public String getEntityId() {
		return entityId;
	}
	public PicturePojo[] getImage() {
		return image;
	}

	/**
	 * Zero states that the parcelled contents hold no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(type);
        dest.writeParcelableArray(artists, flags);
        dest.writeString(startDate);
        dest.writeString(endDate);
        dest.writeString(isoStartDate);
        dest.writeString(isoEndDate);
        dest.writeParcelable(location, flags);
        dest.writeString(summary);
        dest.writeString(details);
        dest.writeInt(draft ? 1 : 0);
       
        dest.writeParcelable(ticketing, flags);
        dest.writeInt(canceled ? 1 : 0);
       
        dest.writeString(entityType);
        dest.writeString(entityId);
        dest.writeParcelableArray(image, flags);		
    }

	/**
	 * Android finds this static field by name to rebuild instances; newArray only allocates, so
	 * every slot starts as null.
	 */
	public static final Parcelable.Creator<EventPojo> CREATOR = new Parcelable.Creator<EventPojo>() {
		@Override
		public EventPojo createFromParcel(Parcel in) {
			return new EventPojo(in);
		}

		@Override
		public EventPojo[] newArray(int size) {
			return new EventPojo[size];
		}
	};	

	@Override
	public String toString() {
		return "[Event] id: " + this.id + ", title: " + this.title + ", type: " + this.type + ", start: " + this.startDate;
	}

}
