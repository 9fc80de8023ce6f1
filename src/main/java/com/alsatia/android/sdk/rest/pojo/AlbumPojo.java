/*
 * Holds album data (format, colors, cover pictures, release and publish dates, tags and comments)
 * on top of the shared playable fields, and moves it through Android Parcels. writeToParcel lets
 * the parent write its fields first and then writes this class's fields. The Parcel constructor
 * reads them back in exactly that order, so the two must always be changed together. A protected
 * copy constructor lets subclasses start from an existing album, sharing its references rather
 * than duplicating arrays or nested objects.
 */
package com.alsatia.android.sdk.rest.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.alsatia.android.sdk.utils.Filterable;

import java.util.Arrays;

public class AlbumPojo extends SharedPlayableInfo
        implements
            Filterable,
            Parcelable
{
    public static final Creator<AlbumPojo> CREATOR = new Creator<AlbumPojo>() {
        @Override
        public AlbumPojo createFromParcel(final Parcel source)
        {
            return new AlbumPojo(source);
        }

        @Override
        public AlbumPojo[] newArray(final int size)
        {
            return new AlbumPojo[size];
        }
    };
    public String format;
    public ColorsPojo colors;
    public PicturePojo[] cover;
    public String releaseDate;
    public String publishDate;
    public String[] tags;
    public String comments;

    public AlbumPojo()
    {
    }

    public AlbumPojo(final Parcel in)
    {
        super(in);
        format = in.readString();
        colors = in.readParcelable(ColorsPojo.class.getClassLoader());
        // readParcelableArray returns a plain Parcelable[], which cannot be cast to PicturePojo[],
        // so Arrays.copyOf with the target class builds a typed array. An array written as null
        // comes back null, which leaves cover null and makes hasCover() return false.
        final Parcelable[] parcelables = in.readParcelableArray(PicturePojo.class.getClassLoader());
        if (parcelables != null)
        {
            cover = Arrays.copyOf(parcelables, parcelables.length, PicturePojo[].class);
        }
        releaseDate = in.readString();
        publishDate = in.readString();
        tags = in.createStringArray();
        comments = in.readString();
    }

    /**
     * This is a shallow copy: the cover and tags arrays and the colors object are shared with the
     * source, so changing an element through one instance shows in the other.
     */
    protected AlbumPojo(final AlbumPojo albumPojo)
    {
        super(albumPojo);
        format = albumPojo.format;
        colors = albumPojo.colors;
        cover = albumPojo.cover;
        releaseDate = albumPojo.releaseDate;
        publishDate = albumPojo.publishDate;
        tags = albumPojo.tags;
        comments = albumPojo.comments;
    }

    public PicturePojo[] getCover()
    {
        return cover;
    }

    public boolean hasCover()
    {
        return cover != null;
    }

    public ColorsPojo getColors()
    {
        return colors;
    }

    @Override
    public String toString()
    {
        return "[" + getClass().getSimpleName() + "] id: " + id + ", title: " + title + ", artist: " + displayArtist + ", colors: " + colors;
    }

    @Override
    public String[] getFilterableTexts()
    {
        return new String[] { getTitle(), getDisplayArtist() };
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
        dest.writeString(format);
        dest.writeParcelable(colors, flags);
        dest.writeParcelableArray(cover, flags);
        dest.writeString(releaseDate);
        dest.writeString(publishDate);
        dest.writeStringArray(tags);
        dest.writeString(comments);
    }
}
