/*
 * Lists, as three string arrays, what is offered for buy, preview and stream, and passes them
 * through a Parcel in that order.
 */
package com.alsatia.android.sdk.rest.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class AvailabilityDetailsPojo implements Parcelable
{
    public static final Creator<AvailabilityDetailsPojo> CREATOR = new Creator<AvailabilityDetailsPojo>()
    {
        @Override
        public AvailabilityDetailsPojo createFromParcel(final Parcel source)
        {
            return new AvailabilityDetailsPojo(source);
        }

        @Override
        public AvailabilityDetailsPojo[] newArray(final int size)
        {
            return new AvailabilityDetailsPojo[size];
        }
    };

    public String[] buy;
    public String[] preview;
    public String[] stream;

    public AvailabilityDetailsPojo()
    {
    }

    /**
     * Any of the arrays may be null; createStringArray returns null when a null array was written,
     * so nulls survive the round trip.
     */
    public AvailabilityDetailsPojo(final Parcel in)
    {
        buy = in.createStringArray();
        preview = in.createStringArray();
        stream = in.createStringArray();
    }

    @Override
    public String toString()
    {
        // Arrays.toString prints null for a missing array, so buy = null gives the line "buy:
        // null".
        return "buy: " + Arrays.toString(buy) + "\n" +
               "preview: " + Arrays.toString(preview) + "\n" +
               "stream: " + Arrays.toString(stream);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags)
    {
        dest.writeStringArray(buy);
        dest.writeStringArray(preview);
        dest.writeStringArray(stream);
    }
}
