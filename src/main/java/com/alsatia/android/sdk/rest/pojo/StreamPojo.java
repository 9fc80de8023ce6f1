/*
 * Describes one stream by its url, a duration and a play count, and moves them through an Android
 * Parcel in the order url, duration, plays. The Parcel constructor must read in that same order,
 * and VideoStreamPojo appends its own fields after these three.
 */
package com.alsatia.android.sdk.rest.pojo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class StreamPojo implements Parcelable {

    public String url;
    public long duration;
    public int plays;

    public StreamPojo() {}

    public StreamPojo(Parcel parcel) {
        this.url = parcel.readString();
        this.duration = parcel.readLong();
        this.plays = parcel.readInt();
    }

    public String getUrl() {
        return url;
    }

    public long getDuration() {
        return duration;
    }

    public int getPlays() {
        return plays;
    }

    public boolean hasStream() {
        // TextUtils.isEmpty is true for null and for an empty string, so either gives false; any
        // other url, even one of only spaces, gives true.
        return !TextUtils.isEmpty(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeLong(duration);
        dest.writeInt(plays);
    }

    public static final Parcelable.Creator<StreamPojo> CREATOR = new Parcelable.Creator<StreamPojo>() {
        public StreamPojo createFromParcel(Parcel in) {
            return new StreamPojo(in);
        }

        public StreamPojo[] newArray(int size) {
            return new StreamPojo[size];
        }
    };
}
