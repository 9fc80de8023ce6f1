/*
 * Carries a named place with optional coordinates as a Parcelable. The nested CoordsPojo is
 * written through its own writeToParcel and read back with its class loader, so each class must
 * keep its write order in step with its own reader.
 */
package com.alsatia.android.sdk.rest.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A venue or place: its name, city, country and, when known, its coordinates.
 */
public class LocationPojo implements Parcelable
{
    public static final Creator<LocationPojo> CREATOR = new Creator<LocationPojo>() {
        @Override
        public LocationPojo createFromParcel(final Parcel source)
        {
            return new LocationPojo(source);
        }

        @Override
        public LocationPojo[] newArray(final int size)
        {
            return new LocationPojo[size];
        }
    };
    public String name;
    public String city;
    public String country;
    public CoordsPojo coords;

    /**
     * Fields start as null, so every getter may return null until the field is set.
     */
    public LocationPojo()
    {
    }

    /**
     * Reads name, city, country, then coords, as writeToParcel writes them.
     */
    public LocationPojo(final Parcel in)
    {
        name = in.readString();
        city = in.readString();
        country = in.readString();
        // readParcelable needs CoordsPojo's class loader to find its CREATOR. A null coords
        // written by writeParcelable reads back as null.
        coords = in.readParcelable(CoordsPojo.class.getClassLoader());
    }

    public String getName()
    {
        return name;
    }

    public String getCity()
    {
        return city;
    }

    public String getCountry()
    {
        return country;
    }

    public CoordsPojo getCoords()
    {
        return coords;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags)
    {
        dest.writeString(name);
        dest.writeString(city);
        dest.writeString(country);
        dest.writeParcelable(coords, flags);
    }

    @Override
    public String toString()
    {
        // A null coords prints as the word null; otherwise it uses CoordsPojo's lat,lon form.
        return "[Location] name: " + name + "; city: " + city + "; country: " + country + "; coords: " + coords;
    }
}
