/*
 * Holds four product code strings and moves them through an Android Parcel. The Parcel constructor
 * reads isrc, upc, ean and icpn in exactly the order writeToParcel writes them, because a Parcel
 * carries no field names; swapping two writes would silently swap the values on read.
 */
package com.alsatia.android.sdk.rest.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class StandardCodesPojo implements Parcelable {

    String isrc;
    String upc;
    String ean;
    String icpn;

    public StandardCodesPojo() {
    }

    public StandardCodesPojo(Parcel parcel) {
        this.isrc = parcel.readString();
        this.upc = parcel.readString();
        this.ean = parcel.readString();
        this.icpn = parcel.readString();
    }

    public String getIsrc() {
        return isrc;
    }

    public String getUpc() {
        return upc;
    }

    public String getEan() {
        return ean;
    }

    public String getIcpn() {
        return icpn;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(isrc);
        dest.writeString(upc);
        dest.writeString(ean);
        dest.writeString(icpn);
    }

    /**
     * Parcel uses this Creator to rebuild instances, and it delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public StandardCodesPojo createFromParcel(Parcel in) {
            return new StandardCodesPojo(in);
        }

        public StandardCodesPojo[] newArray(int size) {
            return new StandardCodesPojo[size];
        }
    };
}
