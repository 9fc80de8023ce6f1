/*
 * Playlist record that moves through Android parcels, can be copied by subclasses, compares and
 * hashes by id only, and offers its title as the text used for filtering.
 */
package com.alsatia.android.sdk.rest.pojo.playlists;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alsatia.android.sdk.utils.Filterable;

public class PlaylistPojo implements Parcelable, Filterable {

    public String id;
    public String title;

    public int totalEntries;

    public String createdAt;
    public String updatedAt;
    public String deletedAt;


    public PlaylistPojo() {}

    /**
     * Reads id, title, entry count and the three timestamps in the same order writeToParcel writes
     * them; the int sits between strings, so any reorder misreads every field after it.
     */
    public PlaylistPojo(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();

        this.totalEntries = in.readInt();

        this.createdAt = in.readString();
        this.updatedAt = in.readString();
        this.deletedAt = in.readString();
    }

    /**
     * Copies every field's value; later assignments to the source's fields do not reach the copy.
     */
    protected PlaylistPojo(PlaylistPojo src) {
        this.id = src.id;
        this.title = src.title;

        this.totalEntries = src.totalEntries;

        this.createdAt = src.createdAt;
        this.updatedAt = src.updatedAt;
        this.deletedAt = src.deletedAt;
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);

        dest.writeInt(totalEntries);

        dest.writeString(createdAt);
        dest.writeString(updatedAt);
        dest.writeString(deletedAt);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<PlaylistPojo> CREATOR = new Parcelable.Creator<PlaylistPojo>() {
        @Override
        public PlaylistPojo createFromParcel(Parcel in) {
            return new PlaylistPojo(in);
        }

        @Override
        public PlaylistPojo[] newArray(int size) {
            return new PlaylistPojo[size];
        }
    };

    /**
     * Only id matters, so two playlists with different titles or counts but the same id are equal;
     * two null ids are also equal.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = false;

        if (o != null && o instanceof PlaylistPojo) {
            PlaylistPojo playlist = (PlaylistPojo) o;
            result = TextUtils.equals(playlist.id, this.id);
        }

        return result;
    }

    @Override
    public int hashCode() {
        // Mirrors equals by hashing only id; a null id gives 17 * 31 = 527.
        return 17 * 31 + (this.id != null ? this.id.hashCode() : 0);
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getTotalEntries() {
        return totalEntries;
    }

    @Override
    public String[] getFilterableTexts() {
        return new String[] {
            getTitle()
        };
    }
}
