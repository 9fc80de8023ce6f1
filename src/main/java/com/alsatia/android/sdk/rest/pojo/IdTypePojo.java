/*
 * Pairs an id string with a type string. Instances are built directly or from a Parcel, where id
 * is written before type and read back in the same order.
 */
package com.alsatia.android.sdk.rest.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class IdTypePojo implements Parcelable {
    public static final Creator<IdTypePojo> CREATOR = new Creator<IdTypePojo>()
    {
        @Override
        public IdTypePojo createFromParcel(final Parcel source)
        {
            return new IdTypePojo(source);
        }

        @Override
        public IdTypePojo[] newArray(final int size)
        {
            return new IdTypePojo[size];
        }
    };
    public String id;
    public String type;

    public IdTypePojo()
    {
    }

    public IdTypePojo(final String id, final String type)
    {
        this.id = id;
        this.type = type;
    }

    /**
     * This constructor is protected, so outside callers rebuild instances through CREATOR rather
     * than calling it.
     */
    protected IdTypePojo(final Parcel in)
    {
        this.id = in.readString();
        this.type = in.readString();
    }

    @Override
    public String toString()
    {
        return "id: " + id + "; type: " + type;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags)
    {
        dest.writeString(this.id);
        dest.writeString(this.type);
    }
}
