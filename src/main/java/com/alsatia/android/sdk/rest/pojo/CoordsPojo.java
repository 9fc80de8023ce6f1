/*
 * Holds a latitude/longitude pair that can be passed through a Parcel as two doubles, in the same
 * order on write and read.
 */
package com.alsatia.android.sdk.rest.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A point as latitude and longitude in degrees.
 */
public class CoordsPojo implements Parcelable
{
    /**
     * The platform uses CREATOR to rebuild the object from a parcel through the Parcel
     * constructor.
     */
    public static final Creator<CoordsPojo> CREATOR = new Creator<CoordsPojo>() {
        @Override
        public CoordsPojo createFromParcel(final Parcel source)
        {
            return new CoordsPojo(source);
        }

        @Override
        public CoordsPojo[] newArray(final int size)
        {
            return new CoordsPojo[size];
        }
    };
    public double lat;
    public double lon;

    /**
     * The no-argument constructor leaves both values at 0.0.
     */
    public CoordsPojo()
    {
    }

    public CoordsPojo(double lat, double lon)
    {
        this.lat = lat;
        this.lon = lon;
    }

    /**
     * Reads lat then lon, as writeToParcel writes them.
     */
    public CoordsPojo(final Parcel in)
    {
        lat = in.readDouble();
        lon = in.readDouble();
    }

    public double getLat()
    {
        return lat;
    }

    public double getLon()
    {
        return lon;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags)
    {
        dest.writeDouble(lat);
        dest.writeDouble(lon);
    }

    @Override
    public String toString()
    {
        // Renders as lat,lon with no space; for example, 48.5 and 7.75 give 48.5,7.75.
        return lat + "," + lon;
    }
}
