/*
 * Holds a muted color string, a vibrant color string and a palette array of color strings,
 * parcelled as muted, vibrant, then palette.
 */
package com.alsatia.android.sdk.rest.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class ColorsPojo implements Parcelable
{
    public static final Creator<ColorsPojo> CREATOR = new Creator<ColorsPojo>() {
        @Override
        public ColorsPojo createFromParcel(final Parcel source)
        {
            return new ColorsPojo(source);
        }

        @Override
        public ColorsPojo[] newArray(final int size)
        {
            return new ColorsPojo[size];
        }
    };
    public String muted;
    public String vibrant;
    public String[] palette;

    public ColorsPojo()
    {
    }

    /**
     * The order must match writeToParcel: muted, vibrant, then the palette array, which stays null
     * when null was written.
     */
    public ColorsPojo(final Parcel in)
    {
        muted = in.readString();
        vibrant = in.readString();
        palette = in.createStringArray();
    }

    public String getMuted()
    {
        return muted;
    }

    public String getVibrant()
    {
        return vibrant;
    }

    public String[] getPalette()
    {
        return palette;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags)
    {
        dest.writeString(muted);
        dest.writeString(vibrant);
        dest.writeStringArray(palette);
    }

    @Override
    public String toString()
    {
        // Prints vibrant before muted, unlike the field order; a null palette shows as null.
        return "[Colors] vibrant: " + vibrant + "; muted: " + muted + "; palette: " + Arrays.toString(palette);
    }
}
