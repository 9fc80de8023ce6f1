package com.alsatia.android.sdk.rest.pojo.social;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Social entity POJO.
 */
public class SocialEntityPojo extends BaseTypeDetails<Object> {
    /**
     * Default constructor for GSON.
     */
    public SocialEntityPojo() { }

    /**
     * Constructor.
     * @param id      Basic entity identifier.
     * @param type    Type of the entity.
     * @param details Details object. Returned only when explicitly requested. Optional, can be null
     */
    public SocialEntityPojo(String id, String type, Object details) {
        super(id, type, details);
    }

    /**
     * Parcelable constructor.
     */
    protected SocialEntityPojo(Parcel in) {
        // The parcel layout is exactly the base layout: id, type, details.
        super(in);
    }

    /**
     * Parcelable writing.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Adds no fields, so what is written here matches what the parcel constructor reads.
        super.writeToParcel(dest, flags);
    }

    /**
     * Creator for Parcelable.
     */
    public static final Parcelable.Creator<SocialEntityPojo> CREATOR = new Parcelable.Creator<SocialEntityPojo>() {
        @Override
        public SocialEntityPojo createFromParcel(Parcel in) {
            // Android finds a parcelable's CREATOR on the class whose name was written. This one
            // restores a SocialEntityPojo rather than the base type.
            return new SocialEntityPojo(in);
        }

        @Override
        public SocialEntityPojo[] newArray(int size) {
            return new SocialEntityPojo[size];
        }
    };
}
