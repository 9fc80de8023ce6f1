/*
 * Carries a theme name, three color strings and an array of cover pictures. It writes them to an
 * Android Parcel and reads them back in one fixed order: the four strings, then the picture array.
 * The Parcel constructor must mirror writeToParcel field for field.
 */
package com.alsatia.android.sdk.rest.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class AppearancePojo implements Parcelable
{
    public static final Creator CREATOR = new Creator()
    {
        @Override
        public AppearancePojo createFromParcel(final Parcel source)
        {
            return new AppearancePojo(source);
        }

        @Override
        public AppearancePojo[] newArray(final int size)
        {
            return new AppearancePojo[size];
        }
    };
    public String theme;
    public String backgroundColor;
    public String primaryColor;
    public String secondaryColor;
    public PicturePojo[] coverPicture;

    public AppearancePojo()
    {
    }

    public AppearancePojo(final Parcel in)
    {
        theme = in.readString();
        backgroundColor = in.readString();
        primaryColor = in.readString();
        secondaryColor = in.readString();
        // The array comes back as Parcelable[], so copying it into a PicturePojo[] gives a typed
        // array. An array written as null leaves coverPicture null.
        final Parcelable[] picturePojoArray = in.readParcelableArray(PicturePojo.class.getClassLoader());
        if (picturePojoArray != null)
        {
            coverPicture = Arrays.copyOf(picturePojoArray, picturePojoArray.length, PicturePojo[].class);
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags)
    {
        dest.writeString(theme);
        dest.writeString(backgroundColor);
        dest.writeString(primaryColor);
        dest.writeString(secondaryColor);
        dest.writeParcelableArray(coverPicture, flags);
    }
}
