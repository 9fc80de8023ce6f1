/*
 * Extends the SDK playable with two offline-sync fields and carries them through Parcelable after
 * the base fields. Instances come from the no-arg constructor, from an existing PlayablePojo, or
 * from a Parcel through CREATOR.
 */
package com.alsatia.encore.ui.adapters.pojo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.android.sdk.utils.Filterable;
import com.alsatia.encore.core.persistence.PersistenceManager;

public class FansPlayablePojo extends PlayablePojo implements Parcelable, Filterable {

    public boolean syncedForOffline;
    public PersistenceManager.OfflineState offlineState;

    public FansPlayablePojo() {
        super();
    }

    /**
     * Copies the base fields by plain assignment, so object fields refer to the same objects as
     * the source's. syncedForOffline and offlineState keep their defaults of false and null.
     */
    public FansPlayablePojo(PlayablePojo playable) {
        this.id = playable.id;
        this.title = playable.title;
        this.number = playable.number;
        this.displayArtist = playable.displayArtist;
        this.album = playable.album;
        this.stream = playable.stream;
        this.origin = playable.origin;
        this.artists = playable.artists;
        this.available = playable.available;
        this.addedAt = playable.addedAt;
    }

    /**
     * Reads in the same order writeToParcel writes: base fields first, then the flag as an int,
     * then the state name. A null or empty name gives a null state. A name that matches no
     * OfflineState constant is logged and also becomes null.
     */
    public FansPlayablePojo(Parcel in) {
        super(in);
        syncedForOffline = in.readInt() == 1;
        String offlineStateName = in.readString();
        if (TextUtils.isEmpty(offlineStateName)) {
            offlineState = null;
        } else {
            try {
                offlineState = PersistenceManager.OfflineState.valueOf(offlineStateName);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                offlineState = null;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(syncedForOffline ? 1:0);
        dest.writeString(offlineState != null ? offlineState.name() : null);
    }

    public static final Parcelable.Creator<FansPlayablePojo> CREATOR = new Creator<FansPlayablePojo>() {
        @Override
        public FansPlayablePojo createFromParcel(Parcel source) {
            return new FansPlayablePojo(source);
        }

        @Override
        public FansPlayablePojo[] newArray(int size) {
            return new FansPlayablePojo[size];
        }
    };
}
