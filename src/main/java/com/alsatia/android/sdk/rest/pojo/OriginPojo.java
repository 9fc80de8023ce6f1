/*
 * Wraps a single type string and parcels it as one string.
 */
package com.alsatia.android.sdk.rest.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class OriginPojo implements Parcelable
{
    public static final Creator<OriginPojo> CREATOR = new Creator<OriginPojo>() {
        @Override
        public OriginPojo createFromParcel(Parcel source)
        {
            return new OriginPojo(source);
        }

        @Override
        public OriginPojo[] newArray(int size)
        {
            return new OriginPojo[size];
        }
    };
    public String type;

    /**
     * There is no no-arg constructor, so every instance is built either with a type, possibly
     * null, or from a Parcel.
     */
    public OriginPojo(String type)
    {
        this.type = type;
    }

    public OriginPojo(Parcel in)
    {
        // Reads the one string that writeToParcel writes; a null type round-trips as null.
        type = in.readString();
    }

    public String getType()
    {
        return type;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags)
    {
        dest.writeString(type);
    }
}
