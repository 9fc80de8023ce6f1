/*
 * Concrete album type that declares no fields of its own, so its parcel form is exactly what
 * AlbumPojo reads and writes.
 */
package com.alsatia.android.sdk.rest.pojo.media.albums;

import android.os.Parcel;
import android.os.Parcelable;

import com.alsatia.android.sdk.rest.pojo.AlbumPojo;

public class CatalogueAlbumPojo extends AlbumPojo {

    public CatalogueAlbumPojo() {
        super();
    }

    public CatalogueAlbumPojo(Parcel in) {
        super(in);
    }

    /**
     * Lets Android rebuild a parcelled album as this exact subclass rather than as the base type.
     */
    public static final Parcelable.Creator<CatalogueAlbumPojo> CREATOR = new Parcelable.Creator<CatalogueAlbumPojo>() {
        @Override
        public CatalogueAlbumPojo createFromParcel(Parcel in) {
            return new CatalogueAlbumPojo(in);
        }

        @Override
        public CatalogueAlbumPojo[] newArray(int size) {
            return new CatalogueAlbumPojo[size];
        }
    };
}
