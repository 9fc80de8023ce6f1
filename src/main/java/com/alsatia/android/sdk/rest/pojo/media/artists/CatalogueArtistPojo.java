/*
 * Concrete artist type that declares no fields of its own, so its parcel form is exactly what
 * ArtistPojo reads and writes.
 */
package com.alsatia.android.sdk.rest.pojo.media.artists;

import android.os.Parcel;
import android.os.Parcelable;

import com.alsatia.android.sdk.rest.pojo.ArtistPojo;

public class CatalogueArtistPojo extends ArtistPojo {

    public CatalogueArtistPojo() {
        super();
    }

    public CatalogueArtistPojo(Parcel in) {
        super(in);
    }

    /**
     * Lets Android rebuild a parcelled artist as this exact subclass rather than as the base type.
     */
    public static final Parcelable.Creator<CatalogueArtistPojo> CREATOR = new Parcelable.Creator<CatalogueArtistPojo>() {
        @Override
        public CatalogueArtistPojo createFromParcel(Parcel in) {
            return new CatalogueArtistPojo(in);
        }

        @Override
        public CatalogueArtistPojo[] newArray(int size) {
            return new CatalogueArtistPojo[size];
        }
    };
}
