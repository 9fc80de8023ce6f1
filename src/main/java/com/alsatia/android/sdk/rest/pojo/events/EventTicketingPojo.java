/*
 * Carries an event's ticketing settings (a mode, restrictions text and the list of ticket types)
 * and parcels them so they can travel nested inside an EventPojo. The Parcel constructor must read
 * mode, restrictions, the count and the array in the same order that writeToParcel writes them.
 */
package com.alsatia.android.sdk.rest.pojo.events;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class EventTicketingPojo implements Parcelable{
	
	String mode;
	String restrictions;
	/**
	 * This count is kept separately from types.length, and nothing here checks that the two agree,
	 * so a count of 3 can sit beside an array of 2 or a null array.
	 */
	int ticketTypeCnt;
	TicketTypePojo types[];
	

	public EventTicketingPojo() {
	}
	
	public EventTicketingPojo(Parcel in) {
		mode = in.readString();
		restrictions = in.readString();
		ticketTypeCnt = in.readInt();
		Parcelable[] temp = in.readParcelableArray(TicketTypePojo.class.getClassLoader());
		types = temp != null ? Arrays.copyOf(temp, temp.length, TicketTypePojo[].class) : null;
	}

	public String getMode() {
		return mode;
	}

	public String getRestrictions() {
		return restrictions;
	}

	public int getTicketTypeCnt() {
		return ticketTypeCnt;
	}

	public TicketTypePojo[] getTypes() {
		return types;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mode);
		dest.writeString(restrictions);
		dest.writeInt(ticketTypeCnt);
		dest.writeParcelableArray(types, flags);
	}
	
	public static final Parcelable.Creator<EventTicketingPojo> CREATOR = new Parcelable.Creator<EventTicketingPojo>() {
		@Override
		public EventTicketingPojo createFromParcel(Parcel in) {
			return new EventTicketingPojo(in);
		}

		@Override
		public EventTicketingPojo[] newArray(int size) {
			return new EventTicketingPojo[size];
		}
	};	

}
