/*
 * Photo post with no fields beyond the base post. It adds only a parcel constructor and CREATOR,
 * so unparcelling yields this subclass, while writing uses the inherited writeToParcel.
 */
package com.alsatia.android.sdk.rest.pojo.social.post;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Photo social post model class.
 */
public class PhotoSocialPostPojo extends SocialPostPojo {
    /**
     * Parcelable constructor.
     */
    protected PhotoSocialPostPojo(Parcel in) {
        super(in);
    }

    /**
     * Default constructor for GSON.
     */
    public PhotoSocialPostPojo() {
    }

    /**
     * Creator for Parcelable.
     */
    public static final Parcelable.Creator<PhotoSocialPostPojo> CREATOR = new Parcelable.Creator<PhotoSocialPostPojo>() {
        // Reads exactly the base post layout.
        public PhotoSocialPostPojo createFromParcel(Parcel in) {
            return new PhotoSocialPostPojo(in);
        }

        public PhotoSocialPostPojo[] newArray(int size) {
            return new PhotoSocialPostPojo[size];
        }
    };
}
