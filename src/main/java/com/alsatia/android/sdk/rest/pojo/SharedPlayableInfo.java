/*
 * Carries a playable item's title, display id, artists, display artist, availability strings and
 * availability details on top of the AlsatiaMedia fields, and moves them through an Android
 * Parcel. writeToParcel writes the parent's fields first and then these six in a fixed order. The
 * Parcel constructor reads them back in that same order, so the two sides must change together.
 * CREATOR feeds parcels to that constructor.
 */
package com.alsatia.android.sdk.rest.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.alsatia.android.sdk.rest.pojo.media.AlsatiaMedia;

import java.util.Arrays;

public class SharedPlayableInfo extends AlsatiaMedia implements Parcelable {

    public String title;
    public String displayId;
    public ArtistPojo[] artists;
    public String displayArtist;
    public String[] availability;
    public AvailabilityDetailsPojo availabilityDetails;

    public SharedPlayableInfo() {}

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDisplayId() {
        return displayId;
    }

    public ArtistPojo[] getArtists() {
        return artists;
    }

    public String getDisplayArtist() {
        return displayArtist;
    }

    /**
     * Shallow copy: artists and availability end up as the same array objects as in item, and
     * availabilityDetails as the same object, so changes made through either instance show in
     * both.
     */
    protected SharedPlayableInfo(SharedPlayableInfo item) {
        super(item);
        this.title = item.title;
        this.displayId = item.displayId;
        this.artists = item.artists;
        this.displayArtist = item.displayArtist;
        this.availability = item.availability;
        this.availabilityDetails = item.availabilityDetails;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(title);
        dest.writeString(displayId);
        dest.writeParcelableArray(artists, flags);
        dest.writeString(displayArtist);
        dest.writeStringArray(availability);
        dest.writeParcelable(availabilityDetails, flags);
    }

    public SharedPlayableInfo(Parcel in) {
        super(in);
        title = in.readString();
        displayId = in.readString();
        Parcelable[] array = in.readParcelableArray(ArtistPojo.class.getClassLoader());
        if (array != null) {
            // readParcelableArray yields a Parcelable[], which cannot be cast to ArtistPojo[], so
            // copyOf builds a new array of the right type; a null array leaves artists null.
            artists = Arrays.copyOf(array, array.length, ArtistPojo[].class);
        }
        displayArtist = in.readString();
        availability = in.createStringArray();
        availabilityDetails = in.readParcelable(AvailabilityDetailsPojo.class.getClassLoader());
    }

    public static final Parcelable.Creator<SharedPlayableInfo> CREATOR = new Parcelable.Creator<SharedPlayableInfo>() {

        @Override
        public SharedPlayableInfo createFromParcel(Parcel source) {
            return new SharedPlayableInfo(source);
        }

        @Override
        public SharedPlayableInfo[] newArray(int size) {
            return new SharedPlayableInfo[size];
        }
    };

}
