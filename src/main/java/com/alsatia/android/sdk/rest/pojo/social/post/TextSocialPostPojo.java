/*
 * Text post with no fields beyond the base post. It adds only a parcel constructor and CREATOR, so
 * unparcelling yields this subclass, while writing uses the inherited writeToParcel.
 */
package com.alsatia.android.sdk.rest.pojo.social.post;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Text social post model class.
 */
public class TextSocialPostPojo extends SocialPostPojo {
    /**
     * Parcelable constructor.
     */
    protected TextSocialPostPojo(Parcel in) {
        super(in);
    }

    /**
     * Default constructor for GSON.
     */
    public TextSocialPostPojo() {
    }

    /**
     * Creator for Parcelable.
     */
    public static final Parcelable.Creator<TextSocialPostPojo> CREATOR = new Parcelable.Creator<TextSocialPostPojo>() {
        // Reads exactly the base post layout.
        public TextSocialPostPojo createFromParcel(Parcel in) {
            return new TextSocialPostPojo(in);
        }

        public TextSocialPostPojo[] newArray(int size) {
            return new TextSocialPostPojo[size];
        }
    };
}
