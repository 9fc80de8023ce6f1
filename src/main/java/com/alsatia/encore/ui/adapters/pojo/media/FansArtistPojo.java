/*
 * Wraps the SDK artist with a media source code and a SocialInfo, copying them from another
 * FansArtistPojo and appending them to the parent's parcel data. getSociableId hands the whole
 * object to the shared helper, so the id depends on what the parent fields hold.
 */
package com.alsatia.encore.ui.adapters.pojo.media;

import android.os.Parcel;
import android.os.Parcelable;

import com.alsatia.android.sdk.rest.pojo.ArtistPojo;
import com.alsatia.android.sdk.rest.pojo.social.SocialInfo;
import com.alsatia.android.sdk.utils.Filterable;
import com.alsatia.encore.utils.sdk.FansSdkHelper;
import com.alsatia.encore.utils.social.ISociable;

public class FansArtistPojo extends ArtistPojo implements IFansAlsatiaMedia, ISociable, Filterable, Parcelable {

    /**
     * -1 means no source has been assigned yet.
     */
    public int mediaSource = -1;
    /**
     * Non-null by default; a parcel whose SocialInfo was written as null restores null here.
     */
    public SocialInfo social = new SocialInfo();

    public FansArtistPojo() {
    }

    protected FansArtistPojo(Parcel in) {
        // Read order must match writeToParcel: parent data, mediaSource, then social.
        super(in);
        mediaSource = in.readInt();
        social = in.readParcelable(SocialInfo.class.getClassLoader());
    }

    public FansArtistPojo(ArtistPojo that) {
        super(that);
        // A plain ArtistPojo leaves mediaSource at -1 and social as a fresh empty SocialInfo.
        if (that instanceof FansArtistPojo) {
            final FansArtistPojo thatFan = (FansArtistPojo) that;
            mediaSource = thatFan.mediaSource;
            // Shared reference, not a copy: edits to this SocialInfo are seen by both objects.
            social = thatFan.social;
        }
    }

    public FansArtistPojo(ArtistPojo artistPojo, int source) {
        this(artistPojo);
        // Applied after the copy, so it replaces a source inherited from a FansArtistPojo.
        mediaSource = source;
    }

    // ================
    // IFansAlsatiaMedia
    // ================

    @Override
    public int getMediaSource() {
        return mediaSource;
    }

    @Override
    public void setMediaSource(int mediaSource) {
        this.mediaSource = mediaSource;
    }

    // =================
    // ISociable
    // =================

    @Override
    public SocialInfo getSocialInfo() {
        return social;
    }

    @Override
    public void setSocialInfo(SocialInfo socialInfo) {
        this.social = socialInfo;
    }

    @Override
    public String getSociableId() {
        return FansSdkHelper.AlsatiaMedia.getAlsatiaIdHelper(this);
    }

    // ================
    // Parcelable
    // ================

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(mediaSource);
        dest.writeParcelable(social, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FansArtistPojo> CREATOR = new Creator<FansArtistPojo>() {
        public FansArtistPojo createFromParcel(Parcel source) {
            return new FansArtistPojo(source);
        }

        public FansArtistPojo[] newArray(int size) {
            return new FansArtistPojo[size];
        }
    };
}
