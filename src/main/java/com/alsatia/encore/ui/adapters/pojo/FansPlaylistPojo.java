/*
 * Extends a playlist with an offline-sync flag, a cover resource id and social info, and passes
 * all three through a Parcel after the playlist's own fields. The constructors either read a
 * Parcel, copy another playlist (taking the extra fields only from a FansPlaylistPojo), or take
 * the flag and resource id explicitly.
 */
package com.alsatia.encore.ui.adapters.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.alsatia.android.sdk.rest.pojo.playlists.PlaylistPojo;
import com.alsatia.android.sdk.rest.pojo.social.SocialInfo;
import com.alsatia.android.sdk.utils.Filterable;
import com.alsatia.encore.utils.social.ISociable;

public class FansPlaylistPojo extends PlaylistPojo implements Parcelable, Filterable, ISociable {
    public boolean syncedForOffline;
    /**
     * Stays -1 unless a constructor supplies a resource id.
     */
    public int coverResId = -1;
    public SocialInfo social = new SocialInfo();

    public FansPlaylistPojo() {}

    /**
     * Field reads must mirror writeToParcel exactly: superclass fields, the flag as an int, the
     * resource id, then the SocialInfo.
     */
    public FansPlaylistPojo(Parcel in) {
        super(in);

        // The flag travels as 1 for true and 0 for false.
        syncedForOffline = in.readInt() == 1;
        coverResId = in.readInt();
        social = in.readParcelable(SocialInfo.class.getClassLoader());
    }

    public FansPlaylistPojo(PlaylistPojo playlist) {
        super(playlist);

        // For a plain PlaylistPojo the extras keep their defaults (false, -1, an empty
        // SocialInfo); from a FansPlaylistPojo, the SocialInfo reference is shared with the
        // source.
        if (playlist instanceof FansPlaylistPojo) {
            FansPlaylistPojo fansPlaylistPojo = (FansPlaylistPojo)playlist;
            this.syncedForOffline = fansPlaylistPojo.syncedForOffline;
            this.coverResId = fansPlaylistPojo.coverResId;
            this.social = fansPlaylistPojo.social;
        }

    }

    /**
     * Social info is not taken from the source here, so it starts as a fresh empty SocialInfo.
     */
    public FansPlaylistPojo(PlaylistPojo playlist, boolean syncedForOffline, int coverResId) {
        super(playlist);

        this.syncedForOffline = syncedForOffline;
        this.coverResId = coverResId;
    }

    @Override
    public SocialInfo getSocialInfo() {
        return social;
    }

    @Override
    public String getSociableId() {
        return id;
    }

    @Override
    public void setSocialInfo(SocialInfo socialInfo) {
        social = socialInfo;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeInt(syncedForOffline ? 1 : 0);
        dest.writeInt(coverResId);
        dest.writeParcelable(social, flags);
    }

    public static final Creator<FansPlaylistPojo> CREATOR = new Creator<FansPlaylistPojo>() {
        @Override
        public FansPlaylistPojo createFromParcel(Parcel in) {
            return new FansPlaylistPojo(in);
        }

        @Override
        public FansPlaylistPojo[] newArray(int size) {
            return new FansPlaylistPojo[size];
        }
    };
}
