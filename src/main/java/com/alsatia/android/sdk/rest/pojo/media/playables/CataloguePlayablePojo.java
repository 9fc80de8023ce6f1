/*
 * Concrete playable type that declares no fields of its own, so its parcel form is exactly what
 * PlayablePojo reads and writes.
 */
package com.alsatia.android.sdk.rest.pojo.media.playables;

import android.os.Parcel;
import android.os.Parcelable;

import com.alsatia.android.sdk.rest.pojo.PlayablePojo;

public class CataloguePlayablePojo extends PlayablePojo {

    public CataloguePlayablePojo() {
        super();
    }

    public CataloguePlayablePojo(Parcel in) {
        super(in);
    }

    /**
     * Lets Android rebuild a parcelled playable as this exact subclass rather than as the base
     * type.
     */
    public static final Parcelable.Creator<CataloguePlayablePojo> CREATOR = new Parcelable.Creator<CataloguePlayablePojo>() {
        @Override
        public CataloguePlayablePojo createFromParcel(Parcel in) {
            return new CataloguePlayablePojo(in);
        }

        @Override
        public CataloguePlayablePojo[] newArray(int size) {
            return new CataloguePlayablePojo[size];
        }
    };
}
