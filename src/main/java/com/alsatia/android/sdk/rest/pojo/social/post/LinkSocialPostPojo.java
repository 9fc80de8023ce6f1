/*
 * Extends the base social post with four link strings, title, description, url and domain, which
 * are filled by JSON mapping or carried through Android parcels. The parcel constructor reads the
 * base post fields first, then these four strings in the order writeToParcel writes them.
 */
package com.alsatia.android.sdk.rest.pojo.social.post;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Link social post model class.
 */
public class LinkSocialPostPojo extends SocialPostPojo {
    /**
     * Link's title.
     */
    public String title;

    /**
     * Link's content description.
     */
    public String description;

    /**
     * Link's url.
     */
    public String url;

    /**
     * Link's source domain.
     */
    public String domain;

    /**
     * Parcelable constructor.
     */
    protected LinkSocialPostPojo(Parcel in) {
        // The base fields come first in the parcel, so this call must precede the four link reads.
        super(in);
        title = in.readString();
        description = in.readString();
        url = in.readString();
        domain = in.readString();
    }

    /**
     * Parcelable writing.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(url);
        dest.writeString(domain);
    }

    /**
     * Default constructor for GSON.
     */
    public LinkSocialPostPojo() {
    }

    /**
     * Creator for Parcelable.
     */
    public static final Parcelable.Creator<LinkSocialPostPojo> CREATOR = new Parcelable.Creator<LinkSocialPostPojo>() {
        // Returns the link subclass, so a parcelled link post keeps its four extra fields.
        public LinkSocialPostPojo createFromParcel(Parcel in) {
            return new LinkSocialPostPojo(in);
        }

        public LinkSocialPostPojo[] newArray(int size) {
            return new LinkSocialPostPojo[size];
        }
    };
}
