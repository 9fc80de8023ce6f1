/*
 * Pairs a playlist id with a double position and carries both through Android parcels.
 */
package com.alsatia.android.sdk.rest.pojo.playlists;

import android.os.Parcel;
import android.os.Parcelable;

public class PlaylistPosPojo implements Parcelable {

    public String id;
    public double position;

    public PlaylistPosPojo(){}

    /**
     * Must read the string and then the double, matching writeToParcel; swapping either side
     * breaks unparcelling.
     */
    public PlaylistPosPojo(Parcel in) {
        id = in.readString();
        position = in.readDouble();
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeDouble(position);
    }


    /**
     * Android looks up this static CREATOR by name to rebuild single instances and arrays from a
     * parcel.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<PlaylistPosPojo> CREATOR = new Parcelable.Creator<PlaylistPosPojo>() {
        @Override
        public PlaylistPosPojo createFromParcel(Parcel in) {
            return new PlaylistPosPojo(in);
        }

        @Override
        public PlaylistPosPojo[] newArray(int size) {
            return new PlaylistPosPojo[size];
        }
    };

}
