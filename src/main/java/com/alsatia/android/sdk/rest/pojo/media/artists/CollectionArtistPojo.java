/*
 * Concrete artist type with no extra fields; reading from a parcel is handed straight to
 * ArtistPojo's Parcel constructor.
 */
package com.alsatia.android.sdk.rest.pojo.media.artists;

import android.os.Parcel;
import android.os.Parcelable;

import com.alsatia.android.sdk.rest.pojo.ArtistPojo;

public class CollectionArtistPojo extends ArtistPojo {

    public CollectionArtistPojo() {
        super();
    }

    public CollectionArtistPojo(Parcel in) {
        super(in);
    }

    /**
     * Android finds this static CREATOR by name to rebuild instances and arrays of this subclass,
     * keeping its type.
     */
    public static final Parcelable.Creator<CollectionArtistPojo> CREATOR = new Parcelable.Creator<CollectionArtistPojo>() {
        @Override
        public CollectionArtistPojo createFromParcel(Parcel in) {
            return new CollectionArtistPojo(in);
        }

        @Override
        public CollectionArtistPojo[] newArray(int size) {
            return new CollectionArtistPojo[size];
        }
    };
}
