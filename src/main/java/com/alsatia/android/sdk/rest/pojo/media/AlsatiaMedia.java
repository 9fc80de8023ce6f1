/*
 * Shared base for media records that carry five string identifiers. It copies them from another
 * instance or to and from an Android Parcel, and compares and hashes by id alone.
 */
package com.alsatia.android.sdk.rest.pojo.media;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * Abstract base for media items; equality is based on the id.
 */
public abstract class AlsatiaMedia implements Parcelable {

    public String id;
    public String collectionId;

    public String bbid;
    public String postid;
    public String mbid;

    protected AlsatiaMedia() {}

    protected AlsatiaMedia(AlsatiaMedia src) {
        this.id = src.id;
        this.collectionId = src.collectionId;
        this.bbid = src.bbid;
        this.postid = src.postid;
        this.mbid = src.mbid;
    }

    /**
     * Reads fields in the exact order writeToParcel writes them; changing either order without the
     * other shifts every value into the wrong field.
     */
    protected AlsatiaMedia(Parcel in) {
        this.id = in.readString();
        this.collectionId = in.readString();
        this.bbid = in.readString();
        this.postid = in.readString();
        this.mbid = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(collectionId);
        dest.writeString(bbid);
        dest.writeString(postid);
        dest.writeString(mbid);
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;

        if (o != null && o instanceof AlsatiaMedia) {
            AlsatiaMedia item = (AlsatiaMedia) o;
            result = TextUtils.equals(item.id, this.id);
        }

        return result;
    }

    @Override
    public int hashCode() {
        // Two null ids compare equal via TextUtils.equals and both hash to 17 * 31 = 527, which
        // keeps hashCode consistent with equals.
        return 17 * 31 + (this.id == null ? 0 : this.id.hashCode());
    }
}
