/*
 * Concrete album type with no extra fields; reading from a parcel is handed straight to
 * AlbumPojo's Parcel constructor.
 */
package com.alsatia.android.sdk.rest.pojo.media.albums;

import android.os.Parcel;
import android.os.Parcelable;

import com.alsatia.android.sdk.rest.pojo.AlbumPojo;

public class CollectionAlbumPojo extends AlbumPojo {

    public CollectionAlbumPojo() {
        super();
    }

    public CollectionAlbumPojo(Parcel in) {
        super(in);
    }

    /**
     * Android finds this static CREATOR by name to rebuild instances and arrays of this subclass.
     */
    public static final Parcelable.Creator<CollectionAlbumPojo> CREATOR = new Parcelable.Creator<CollectionAlbumPojo>() {
        @Override
        public CollectionAlbumPojo createFromParcel(Parcel in) {
            return new CollectionAlbumPojo(in);
        }

        @Override
        public CollectionAlbumPojo[] newArray(int size) {
            return new CollectionAlbumPojo[size];
        }
    };
}
