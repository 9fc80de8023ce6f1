package com.alsatia.android.sdk.rest.pojo.social;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Social subject POJO.
 */
public class SocialSubjectPojo extends BaseTypeDetails<Object> {
    /**
     * Source entity the subject is related to.
     */
    public SocialEntityPojo entity;

    /**
     * Default constructor for GSON.
     */
    public SocialSubjectPojo() { }

    /**
     * Constructor.
     * @param id      Basic entity identifier.
     * @param entity  Source entity the subject is related to.
     * @param type    Type of the entity.
     * @param details Details object. Returned only when explicitly requested. Optional, can be null
     */
    public SocialSubjectPojo(String id, SocialEntityPojo entity, String type, Object details) {
        super(id, type, details);
        this.entity = entity;
    }

    /**
     * Parcelable constructor.
     */
    protected SocialSubjectPojo(Parcel in) {
        super(in);
        // Entity is read after the base fields, matching the write order below. A null written
        // entity reads back as null.
        entity = in.readParcelable(SocialEntityPojo.class.getClassLoader());
    }

    /**
     * Parcelable writing.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Entity must come after the base fields, because the reading constructor expects it
        // there.
        dest.writeParcelable(entity, flags);
    }

    /**
     * Creator for Parcelable.
     */
    public static final Parcelable.Creator<SocialSubjectPojo> CREATOR = new Parcelable.Creator<SocialSubjectPojo>() {
        @Override
        public SocialSubjectPojo createFromParcel(Parcel in) {
            return new SocialSubjectPojo(in);
        }

        @Override
        public SocialSubjectPojo[] newArray(int size) {
            return new SocialSubjectPojo[size];
        }
    };
}
