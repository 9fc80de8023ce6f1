/*
 * Extends the SDK playable with a media source, an offline state, a synced-for-offline flag and a
 * SocialInfo. Changing the source through setMediaSource replaces album with a normalized one from
 * FansSdkHelper, but only when the value actually changes. Parcelling writes the extra fields
 * after the parent's data, and the Parcel constructor reads them back in the same order.
 */
package com.alsatia.encore.ui.adapters.pojo.media;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.android.sdk.rest.pojo.social.SocialInfo;
import com.alsatia.android.sdk.utils.Filterable;
import com.alsatia.encore.core.persistence.PersistenceManager;
import com.alsatia.encore.utils.sdk.FansSdkHelper;
import com.alsatia.encore.utils.social.ISociable;

public class FansPlayablePojo extends PlayablePojo implements IFansAlsatiaMedia, ISociable, Parcelable, Filterable {

    public int mediaSource = -1;
    public PersistenceManager.OfflineState offlineState;
    public boolean syncedForOffline;
    public SocialInfo social = new SocialInfo();

    public FansPlayablePojo() {
    }

    public FansPlayablePojo(Parcel in) {
        super(in);
        // The flag travels as an int, 1 for true and 0 for false.
        syncedForOffline = in.readInt() == 1;
        mediaSource = in.readInt();
        String offlineStateName = in.readString();
        // A null or empty name, written when offlineState was null, restores null.
        if (TextUtils.isEmpty(offlineStateName)) {
            offlineState = null;
        } else {
            try {
                // valueOf throws for a name with no matching constant, for example after a
                // constant was renamed; that case falls back to null rather than failing the whole
                // read.
                offlineState = PersistenceManager.OfflineState.valueOf(offlineStateName);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                offlineState = null;
            }
        }
        social = in.readParcelable(SocialInfo.class.getClassLoader());
    }

    public FansPlayablePojo(PlayablePojo that) {
        super(that);
        if (that instanceof FansPlayablePojo) {
            final FansPlayablePojo thatFan = (FansPlayablePojo) that;
            // Runs before social, syncedForOffline and offlineState are copied. Since mediaSource
            // starts at -1, a source of -1 skips album normalization and any other value triggers
            // it.
            setMediaSource(thatFan.mediaSource);
            this.social = thatFan.social;
            this.syncedForOffline = thatFan.syncedForOffline;
            this.offlineState = thatFan.offlineState;
        }
    }

    public FansPlayablePojo(PlayablePojo playablePojo, int source) {
        this(playablePojo);
        // If source equals the copied source, the album is not normalized again.
        setMediaSource(source);
    }

    // ================
    // IFansAlsatiaMedia
    // ================

    @Override
    public int getMediaSource() {
        return mediaSource;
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

    @Override
    public void setMediaSource(int mediaSource) {
        setMediaSourceHelper(mediaSource);
    }

    // Re-normalizes the album whenever the source changes
    private void setMediaSourceHelper(int mediaSource) {
        // Equal values return early, so repeated calls with the same source leave album untouched.
        if (mediaSource != this.mediaSource) {
            this.mediaSource = mediaSource;
            album = FansSdkHelper.Playable.getNormalizedFansAlbum(this);
        }
    }

    // ================
    // Parcelable
    // ================

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(syncedForOffline ? 1 : 0);
        dest.writeInt(mediaSource);
        // Stored by constant name, so the Parcel constructor can restore it with valueOf.
        dest.writeString(offlineState != null ? offlineState.name() : null);
        dest.writeParcelable(social, flags);
    }

    @SuppressWarnings("all")
    public static final Creator<FansPlayablePojo> CREATOR = new Creator<FansPlayablePojo>() {
        public FansPlayablePojo createFromParcel(Parcel source) {
            return new FansPlayablePojo(source);
        }

        public FansPlayablePojo[] newArray(int size) {
            return new FansPlayablePojo[size];
        }
    };
}
