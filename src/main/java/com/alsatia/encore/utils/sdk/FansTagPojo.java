/*
 * Holds one hashtag's raw text, its '#'-prefixed display text, two drawable resource ids and an
 * ARGB overlay color, and lets it cross an Android Parcel. writeToParcel and the Parcel
 * constructor handle the five fields in the same order, and CREATOR connects that constructor to
 * Parcel reads.
 */
package com.alsatia.encore.utils.sdk;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.DrawableRes;

public class FansTagPojo implements Parcelable {

    public String tag;
    public String displayTag;

    @DrawableRes
    public int thumbResId;
    @DrawableRes
    public int fullResId;

    public int overlayColor;

    public FansTagPojo(String tag, @DrawableRes int thumbResId, @DrawableRes int fullResId, int overlayColor) {
        this.tag = tag;
        // Display text is fixed at construction, so tag "rock" gives "#rock"; reassigning the
        // public tag field later leaves it unchanged.
        this.displayTag = "#" + tag;

        this.thumbResId = thumbResId;

        this.fullResId = fullResId;

        this.overlayColor = overlayColor;
    }

    /**
     * Must read fields in exactly the order writeToParcel writes them, two strings then three
     * ints; any mismatch shifts every later value.
     */
    protected FansTagPojo(Parcel in) {
        tag = in.readString();
        displayTag = in.readString();
        thumbResId = in.readInt();
        fullResId = in.readInt();
        overlayColor = in.readInt();
    }

    public String getTag() {
        return tag;
    }

    public String getDisplayTag() {
        return displayTag;
    }

    public int getThumbResId() {
        return thumbResId;
    }

    public int getFullResId() {
        return fullResId;
    }

    public int getOverlayColor() {
        return overlayColor;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tag);
        dest.writeString(displayTag);
        dest.writeInt(thumbResId);
        dest.writeInt(fullResId);
        dest.writeInt(overlayColor);
    }

    public static final Creator<FansTagPojo> CREATOR = new Creator<FansTagPojo>() {
        @Override
        public FansTagPojo createFromParcel(Parcel in) {
            return new FansTagPojo(in);
        }

        @Override
        public FansTagPojo[] newArray(int size) {
            return new FansTagPojo[size];
        }
    };
}
