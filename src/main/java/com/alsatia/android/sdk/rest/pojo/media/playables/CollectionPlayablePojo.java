/*
 * Concrete playable type with no extra fields; reading from a parcel is handed straight to
 * PlayablePojo's Parcel constructor.
 */
package com.alsatia.android.sdk.rest.pojo.media.playables;

import android.os.Parcel;
import android.os.Parcelable;

import com.alsatia.android.sdk.rest.pojo.PlayablePojo;

public class CollectionPlayablePojo extends PlayablePojo {

    public CollectionPlayablePojo() {
        super();
    }

    public CollectionPlayablePojo(Parcel in) {
        super(in);
    }

    /**
     * Android finds this static CREATOR by name to rebuild instances and arrays of this subclass,
     * keeping its concrete type.
     */
    public static final Parcelable.Creator<CollectionPlayablePojo> CREATOR = new Parcelable.Creator<CollectionPlayablePojo>() {
        @Override
        public CollectionPlayablePojo createFromParcel(Parcel in) {
            return new CollectionPlayablePojo(in);
        }

        @Override
        public CollectionPlayablePojo[] newArray(int size) {
            return new CollectionPlayablePojo[size];
        }
    };
}
