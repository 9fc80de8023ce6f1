/*
 * Extends the base stream data with two string arrays, tags and tagsPreview. They are written
 * after the parent's fields in a Parcel and read back in the same order.
 */
package com.alsatia.android.sdk.rest.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class AudioStreamPojo extends StreamPojo implements Parcelable
{
    public static final Creator<AudioStreamPojo> CREATOR = new Creator<AudioStreamPojo>() {
        @Override
        public AudioStreamPojo createFromParcel(final Parcel source)
        {
            return new AudioStreamPojo(source);
        }

        @Override
        public AudioStreamPojo[] newArray(final int size)
        {
            return new AudioStreamPojo[size];
        }
    };
    public String[] tags;
    public String[] tagsPreview;

    public AudioStreamPojo()
    {
    }

    public AudioStreamPojo(final Parcel in)
    {
        super(in);
        this.tags = in.createStringArray();
        this.tagsPreview = in.createStringArray();
    }

    /**
     * Exposes the tags array under a quality name; the array itself is returned, so callers share
     * it.
     */
    public String[] getAvailableQualities()
    {
        return tags;
    }

    public String[] getTagsPreview()
    {
        return tagsPreview;
    }

    public boolean hasPreviewTags()
    {
        // Returns false for both a null and an empty array, so callers need no separate null
        // check.
        return tagsPreview != null && tagsPreview.length > 0;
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
        dest.writeStringArray(this.tags);
        dest.writeStringArray(this.tagsPreview);
    }
}
