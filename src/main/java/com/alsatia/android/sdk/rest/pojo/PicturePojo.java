/*
 * Describes one rendition of an image by its url and pixel size. It is parcelable in the order
 * url, width, height, and it turns the url into a Uri on request.
 */
package com.alsatia.android.sdk.rest.pojo;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One size of a picture: its url and its size in pixels.
 */
public class PicturePojo implements Parcelable
{
    public static final Creator<PicturePojo> CREATOR = new Creator<PicturePojo>() {
        @Override
        public PicturePojo createFromParcel(final Parcel source)
        {
            return new PicturePojo(source);
        }

        @Override
        public PicturePojo[] newArray(final int size)
        {
            return new PicturePojo[size];
        }
    };
    public String url;
    public int width;
    public int height;

    /**
     * Built this way, width and height start at 0 and url at null.
     */
    public PicturePojo()
    {
    }

    /**
     * Reads url, width, then height, as writeToParcel writes them.
     */
    public PicturePojo(final Parcel in)
    {
        url = in.readString();
        width = in.readInt();
        height = in.readInt();
    }

    /**
     * Null when the url is missing or empty.
     */
    public Uri getUri()
    {
        // TextUtils.isEmpty covers both null and the empty string, so callers need only one null
        // check. A non-empty url is parsed without validation, so even a malformed one yields a
        // Uri.
        return TextUtils.isEmpty(url) ? null : Uri.parse(url);
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags)
    {
        dest.writeString(url);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    @Override
    public String toString()
    {
        // Example: width 300, height 200 and url u give "[Picture] 300x200 u".
        return "[Picture] " + width + "x" + height + " " + url;
    }
}
