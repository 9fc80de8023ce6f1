/*
 * Models a playable track on top of the shared playable fields. It holds the flags remix,
 * explicit, playable and available, an album, an origin, a track number, stream data, timestamps
 * kept as strings, and playlist positions. writeToParcel writes the parent's fields first and then
 * every field here in a fixed order, which the Parcel constructor reads back step by step. The
 * copy constructor assigns the same fields in a different order, which does not matter for plain
 * assignment. Filtering matches the title and the display artist.
 */
package com.alsatia.android.sdk.rest.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.alsatia.android.sdk.rest.pojo.playlists.PlaylistPosPojo;
import com.alsatia.android.sdk.utils.Filterable;

import java.util.Arrays;

public class PlayablePojo extends SharedPlayableInfo implements Filterable, Parcelable
{
    public static final Creator<PlayablePojo> CREATOR = new Creator<PlayablePojo>() {
        @Override
        public PlayablePojo createFromParcel(Parcel source)
        {
            return new PlayablePojo(source);
        }

        @Override
        public PlayablePojo[] newArray(int size)
        {
            return new PlayablePojo[size];
        }
    };
    public String type;
    public String language;
    public boolean remix;
    public boolean explicit;
    public String lyrics;
    public AlbumPojo album;
    public OriginPojo origin;
    public int number;
    public boolean playable;
    public StreamsPojo stream;
    /**
     * Defaults to true for instances made with the no-arg constructor, so a value that is never
     * set stays available; the Parcel constructor replaces it with the stored flag.
     */
    public boolean available = true;
    public String addedAt;
    public String updatedAt;
    public String deletedAt;
    public PlaylistPosPojo[] playlists;

    public PlayablePojo()
    {
    }

    public PlayablePojo(final Parcel in)
    {
        super(in);
        type = in.readString();
        language = in.readString();
        // Booleans travel as ints: 1 means true, and any other value, including 0, reads as false.
        remix = in.readInt() == 1;
        explicit = in.readInt() == 1;
        lyrics = in.readString();
        album = in.readParcelable(AlbumPojo.class.getClassLoader());
        origin = in.readParcelable(OriginPojo.class.getClassLoader());
        number = in.readInt();
        playable = in.readInt() == 1;
        stream = in.readParcelable(StreamsPojo.class.getClassLoader());
        available = in.readInt() == 1;
        addedAt = in.readString();
        updatedAt = in.readString();
        deletedAt = in.readString();
        // The array arrives as Parcelable[] and must be copied into a PlaylistPosPojo[] to be
        // typed; a null array stays null.
        final Parcelable[] parcelables = in.readParcelableArray(PlaylistPosPojo.class.getClassLoader());
        if (parcelables != null) {
            playlists = Arrays.copyOf(parcelables, parcelables.length, PlaylistPosPojo[].class);
        }
    }

    /**
     * This is a shallow copy: album, stream, origin and the playlists array are shared with the
     * source instance.
     */
    protected PlayablePojo(final PlayablePojo pojo)
    {
        super(pojo);
        type = pojo.type;
        language = pojo.language;
        remix = pojo.remix;
        explicit = pojo.explicit;
        lyrics = pojo.lyrics;
        playable = pojo.playable;
        number = pojo.number;
        album = pojo.album;
        stream = pojo.stream;
        origin = pojo.origin;
        available = pojo.available;
        addedAt = pojo.addedAt;
        updatedAt = pojo.updatedAt;
        deletedAt = pojo.deletedAt;
        playlists = pojo.playlists;
    }

    public String getType()
    {
        return this.type;
    }

    public String getLanguage()
    {
        return language;
    }

    public AlbumPojo getAlbum()
    {
        return album;
    }

    public OriginPojo getOrigin()
    {
        return origin;
    }

    public int getNumber()
    {
        return number;
    }

    public boolean isPlayable()
    {
        return playable;
    }

    public boolean isRemix()
    {
        return remix;
    }

    public boolean isExplicit()
    {
        return explicit;
    }

    public String getLyrics()
    {
        return lyrics;
    }

    public StreamsPojo getStream()
    {
        return stream;
    }

    @Override
    public String toString()
    {
        // Uses the album's title, or a dash when album is null; a track with no album and number 0
        // prints as "[PlayablePojo] title: X, artists: Y, album: - (#0), id: Z".
        return "[" + getClass().getSimpleName() + "] title: " + title +
                ", artists: " + displayArtist + ", album: " + (album != null ? album.getTitle() : "-") + " (#" + number + ")" +
                ", id: " + id;
    }

    @Override
    public String[] getFilterableTexts()
    {
        return new String[] { title, displayArtist };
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
        dest.writeString(type);
        dest.writeString(language);
        dest.writeInt(remix ? 1 : 0);
        dest.writeInt(explicit ? 1 : 0);
        dest.writeString(lyrics);
        dest.writeParcelable(album, flags);
        dest.writeParcelable(origin, flags);
        dest.writeInt(number);
        dest.writeInt(playable ? 1 : 0);
        dest.writeParcelable(stream, flags);
        dest.writeInt(available ? 1 : 0);
        dest.writeString(addedAt);
        dest.writeString(updatedAt);
        dest.writeString(deletedAt);
        dest.writeParcelableArray(playlists, flags);
    }
}
