package com.alsatia.encore.ui.options;

import android.os.Parcel;
import android.os.Parcelable;

import com.alsatia.android.encoreui.views.popups.EncoreMenuItem;
import com.alsatia.encore.R;
import com.alsatia.encore.core.Encore;
import com.alsatia.encore.core.persistence.PersistenceManager;
import com.alsatia.encore.utils.Logger;

/**
 * Options item whose id, title and icon follow a playable's offline state: "save for offline" (id 5)
 * while it is not offline, "saving" (id 6) while it downloads and "remove from offline" (id 7) once
 * it is offline.
 */
public class OfflineMenuItem extends EncoreMenuItem implements Parcelable {
    private static final String TAG = OfflineMenuItem.class.getSimpleName();

    public static final Creator<OfflineMenuItem> CREATOR = new Creator<OfflineMenuItem>() {
        @Override
        public OfflineMenuItem createFromParcel(Parcel in) {
            return new OfflineMenuItem(in);
        }

        @Override
        public OfflineMenuItem[] newArray(int size) {
            return new OfflineMenuItem[size];
        }
    };

    PersistenceManager.OfflineState mOfflineState;

    public OfflineMenuItem(PersistenceManager.OfflineState state) {
        // Placeholder id and title: mOfflineState starts null, so switchState sets them.
        super(-1, "");
        switchState(state);
    }

    /**
     * Returns true only when the state actually changed; only then are the id, title and icon
     * updated.
     */
    public boolean switchState(PersistenceManager.OfflineState newState) {
        if (mOfflineState != newState) {
            mOfflineState = newState;

            setId(getIdForState(newState));
            setTitle(getTitleForState(newState));
            setDrawableResId(getDrawableForState(newState));

            return true;
        }

        return false;
    }

    public PersistenceManager.OfflineState getOfflineState() {
        return mOfflineState;
    }

    private int getIdForState(PersistenceManager.OfflineState state) {
        switch (state) {
            case NOT_OFFLINE:
                return 5;
            case DOWNLOADING:
                return 6;
            case OFFLINE:
                return 7;
        }

        Logger.w(TAG, "Unimplemented id for offline state");
        return -1;
    }

    private String getTitleForState(PersistenceManager.OfflineState state) {
        switch (state) {
            case NOT_OFFLINE:
                return Encore.get().getAppContext().getString(R.string.fans_general_sync_for_offline);
            case DOWNLOADING:
                return Encore.get().getAppContext().getString(R.string.fans_general_syncing_for_offline);
            case OFFLINE:
                return Encore.get().getAppContext().getString(R.string.fans_general_remove_from_offline);
        }

        Logger.w(TAG, "Unimplemented title for offline state");
        return "";
    }

    private int getDrawableForState(PersistenceManager.OfflineState state) {
        switch (state) {
            case NOT_OFFLINE:
                return R.drawable.ic_options_offline;
            case DOWNLOADING:
            case OFFLINE:
                return R.drawable.ic_options_playable_synced;
        }

        return 0;
    }

    /*
    Parcelable
     */

    @Override
    public int describeContents() {
        return 0;
    }

    public OfflineMenuItem(Parcel in) {
        super(in);
        // Read in the order writeToParcel writes: super fields, then the state.
        mOfflineState = (PersistenceManager.OfflineState) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeSerializable(mOfflineState);
    }
}
