/*
 * Extends the SDK album with a media source code and a SocialInfo and carries both through copying
 * and parcelling. The copy constructors keep these extras only when the source is already a
 * FansAlbumPojo, and writeToParcel appends them after the parent's data in the order the Parcel
 * constructor reads them back.
 */
package com.alsatia.encore.ui.adapters.pojo.media;

import android.os.Parcel;
import android.os.Parcelable;

import com.alsatia.android.sdk.rest.pojo.AlbumPojo;
import com.alsatia.android.sdk.rest.pojo.social.SocialInfo;
import com.alsatia.android.sdk.utils.Filterable;
import com.alsatia.encore.utils.sdk.FansSdkHelper;
import com.alsatia.encore.utils.social.ISociable;

/**
 * Fans album pojo that caches Fans info like the media source and social info.
 */
public class FansAlbumPojo extends AlbumPojo implements IFansAlsatiaMedia, ISociable, Filterable, Parcelable {

    /**
     * Stays -1 until a constructor or setMediaSource assigns a source.
     */
    public int mediaSource = -1;
    /**
     * Starts as an empty SocialInfo, so it is non-null unless set to null or read as null from a
     * parcel.
     */
    public SocialInfo social = new SocialInfo();

    public FansAlbumPojo() {
    }

    protected FansAlbumPojo(Parcel in) {
        // Parent fields come first, then the int, then the SocialInfo, mirroring writeToParcel;
        // both sides must change together or the parcel is misread.
        super(in);
        mediaSource = in.readInt();
        social = in.readParcelable(SocialInfo.class.getClassLoader());
    }

    public FansAlbumPojo(AlbumPojo that) {
        super(that);
        if (that instanceof FansAlbumPojo) {
            final FansAlbumPojo thatFan = (FansAlbumPojo) that;
            mediaSource = thatFan.mediaSource;
            // Assigned by reference, so the copy and the original share one SocialInfo object.
            social = thatFan.social;
        }
    }

    public FansAlbumPojo(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public FansAlbumPojo(AlbumPojo albumPojo, int source) {
        // The given source overrides any source copied from a FansAlbumPojo.
        this(albumPojo);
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

    public static final Creator<FansAlbumPojo> CREATOR = new Creator<FansAlbumPojo>() {
        public FansAlbumPojo createFromParcel(Parcel source) {
            return new FansAlbumPojo(source);
        }

        public FansAlbumPojo[] newArray(int size) {
            return new FansAlbumPojo[size];
        }
    };
}
