/*
 * Describes one kind of ticket for an event, including its price, quantity, per-person limits and
 * sale counts. It parcels itself so it can travel inside EventTicketingPojo's types array. The
 * fields are package-private and have getters but no setters.
 */
package com.alsatia.android.sdk.rest.pojo.events;

import android.os.Parcel;
import android.os.Parcelable;

import com.alsatia.android.sdk.rest.pojo.PricePojo;

public class TicketTypePojo implements Parcelable {
	
    String id;
    
	String type;
	
    PricePojo price;
    
    int quantity;
    
    int minPerPerson;
    
    int maxPerPerson;
    
    String description;
    
    int purchased;
    
    int processed;
    
    String eventId;
    
    boolean canceled;

	public TicketTypePojo() {
	}

    /**
     * Reads in exactly the order writeToParcel writes: id, type, price, the three limit ints,
     * description, the two counts, eventId, then canceled.
     */
    public TicketTypePojo(Parcel in) {
    	id = in.readString();
    	type = in.readString();
    	
        price = in.readParcelable(PricePojo.class.getClassLoader());
    	
    	quantity = in.readInt();
    	minPerPerson = in.readInt();
        maxPerPerson = in.readInt();
        description = in.readString();
        
        purchased = in.readInt();
        processed = in.readInt();
        eventId = in.readString();
        // Only an int of 1 reads as true; writeToParcel sends 1 or 0.
        canceled = in.readInt() == 1;
        
    }

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public PricePojo getPrice() {
		return price;
	}
	
	public int getQuantity() {
		return quantity;
	}

	public int getMinPerPerson() {
		return minPerPerson;
	}

	public int getMaxPerPerson() {
		return maxPerPerson;
	}

	public String getDescription() {
		return description;
	}

	public int getPurchased() {
		return purchased;
	}

	public int getProcessed() {
		return processed;
	}

	public String getEventId() {
		return eventId;
	}

	public boolean isCanceled() {
		return canceled;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
	    dest.writeString(type);
	    dest.writeParcelable(price, flags);
		dest.writeInt(quantity);
		dest.writeInt(minPerPerson);
		dest.writeInt(maxPerPerson);
		dest.writeString(description);
		dest.writeInt(purchased);
		dest.writeInt(processed);
		dest.writeString(eventId);
		dest.writeInt(canceled ? 1 : 0);
	}
	
	/**
	 * Android resolves this static field to rebuild each element when EventTicketingPojo reads its
	 * types array using this class's loader.
	 */
	public static final Parcelable.Creator<TicketTypePojo> CREATOR = new Parcelable.Creator<TicketTypePojo>() {
		@Override
		public TicketTypePojo createFromParcel(Parcel in) {
			return new TicketTypePojo(in);
		}

		@Override
		public TicketTypePojo[] newArray(int size) {
			return new TicketTypePojo[size];
		}
	};	

}
