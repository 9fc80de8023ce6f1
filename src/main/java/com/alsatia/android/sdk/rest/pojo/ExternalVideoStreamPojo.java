/*
 * Describes a video hosted by an outside provider, identified by a provider name and an id, with
 * optional thumbnails, on top of the base stream fields. It counts as having a stream when either
 * the url or the id is set, so an id alone is enough. The Parcel order is the parent's fields,
 * then id, provider and thumbnails.
 */
package com.alsatia.android.sdk.rest.pojo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Arrays;

public class ExternalVideoStreamPojo extends StreamPojo implements Parcelable
{
    public static final Creator<ExternalVideoStreamPojo> CREATOR = new Creator<ExternalVideoStreamPojo>() {
        @Override
        public ExternalVideoStreamPojo createFromParcel(final Parcel source)
        {
            return new ExternalVideoStreamPojo(source);
        }

        @Override
        public ExternalVideoStreamPojo[] newArray(final int size)
        {
            return new ExternalVideoStreamPojo[size];
        }
    };
    public String id;
    public String provider;
    public PicturePojo[] thumbnail;

    public ExternalVideoStreamPojo()
    {
        duration = -1; // no known duration
    }

    public ExternalVideoStreamPojo(final Parcel in)
    {
        super(in);
        id = in.readString();
        provider = in.readString();

        // Makes a typed copy of the returned Parcelable[]; a null array leaves thumbnail null.
        final Parcelable[] picturePojoArray = in.readParcelableArray(PicturePojo.class.getClassLoader());
        if (picturePojoArray != null)
        {
            thumbnail = Arrays.copyOf(picturePojoArray, picturePojoArray.length, PicturePojo[].class);
        }
    }

    public String getId()
    {
        return id;
    }

    public String getProvider()
    {
        return provider;
    }

    @Override
    public String getUrl()
    {
        return super.getUrl();
    }

    @Override
    public boolean hasStream()
    {
        // TextUtils.isEmpty treats null and "" alike, so url "" with id "abc" returns true, while
        // url and id both null return false.
        return !TextUtils.isEmpty(url) || !TextUtils.isEmpty(id);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeString(id);
        dest.writeString(provider);
        dest.writeParcelableArray(thumbnail, flags);
    }

    @Override
    public String toString()
    {
        return "[ExternalVideo] prov: " + provider + "\nid: " + id + "\nurl: " + url;
    }
}
