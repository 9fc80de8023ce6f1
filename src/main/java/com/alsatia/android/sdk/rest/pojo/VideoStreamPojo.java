/*
 * Extends StreamPojo with quality tags and thumbnail pictures for a video stream. Its Parcel form
 * is the parent's url, duration and plays, then tags, then thumbnail, so super must be written and
 * read first.
 */
package com.alsatia.android.sdk.rest.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class VideoStreamPojo extends StreamPojo implements Parcelable {

    public String[] tags;
    public PicturePojo[] thumbnail;

    public VideoStreamPojo() {}

    public VideoStreamPojo(Parcel parcel) {
        super(parcel);
        tags = parcel.createStringArray();
        Parcelable[] array = parcel.readParcelableArray(PicturePojo.class.getClassLoader());
        if (array != null) {
            // The Parcelable[] from readParcelableArray cannot be cast to PicturePojo[], so copyOf
            // builds a typed array; a null array leaves thumbnail null.
            thumbnail = Arrays.copyOf(array, array.length, PicturePojo[].class);
        }
    }

    public String[] getAvailableQualities() {
        // Returns the tags array itself, so a caller's changes to it reach this object.
        return tags;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeStringArray(tags);
        dest.writeParcelableArray(thumbnail, flags);
    }

    public static final Parcelable.Creator<VideoStreamPojo> CREATOR = new Parcelable.Creator<VideoStreamPojo>() {
        public VideoStreamPojo createFromParcel(Parcel in) {
            return new VideoStreamPojo(in);
        }

        public VideoStreamPojo[] newArray(int size) {
            return new VideoStreamPojo[size];
        }
    };
}
