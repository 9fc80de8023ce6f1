/*
 * A popup menu item that shows and flips an offline sync state. Its menu id and title follow that
 * state, and it can be disabled so clicks do nothing. switchState is the one path that changes the
 * state, and it rewrites the id and title along with it. The click hooks use the enabled flag to
 * choose between toggling and ignoring a click. The item travels through a Parcel as its base
 * fields, then the state, then the flag.
 */
package com.alsatia.encore.ui.options;

import android.os.Parcel;
import android.os.Parcelable;

import com.alsatia.android.encoreui.views.popups.EncoreMenuItem;
import com.alsatia.encore.R;
import com.alsatia.encore.core.Encore;
import com.alsatia.encore.core.data_source.SyncManager;
import com.alsatia.encore.utils.Logger;

public class SyncMenuItem extends EncoreMenuItem implements Parcelable {
    private static final String TAG = SyncMenuItem.class.getSimpleName();

    public static final Creator<SyncMenuItem> CREATOR = new Creator<SyncMenuItem>() {
        @Override
        public SyncMenuItem createFromParcel(Parcel in) {
            return new SyncMenuItem(in);
        }

        @Override
        public SyncMenuItem[] newArray(int size) {
            return new SyncMenuItem[size];
        }
    };

    /**
     * Starts as null, so the constructor's first switchState with a non-null state always counts
     * as a change and sets the id and title.
     */
    SyncManager.SyncState mSyncState;
    boolean enabled = true;

    /**
     * The base item begins with id -1 and an empty title. switchState then replaces both, unless
     * state is null, which leaves them at -1 and "".
     */
    public SyncMenuItem(SyncManager.SyncState state, int group, int order) {
        super(-1, "", group, order);
        switchState(state);
    }

    public SyncMenuItem(SyncManager.SyncState state) {
        this(state, 0, 0);
    }

    /**
     * Only SYNCED maps to UNSYNCED. Any other current value, including null, becomes SYNCED.
     */
    public void toggleSyncState() {
        switchState(mSyncState == SyncManager.SyncState.SYNCED? SyncManager.SyncState.UNSYNCED : SyncManager.SyncState.SYNCED);
    }

    /**
     * Returns true only when the state really changed. Passing the current state again leaves the
     * id and title untouched and returns false.
     */
    public boolean switchState(SyncManager.SyncState newState) {
        if(mSyncState != newState) {
            mSyncState = newState;

            setId(getIdForState(newState));
            setTitle(getTitleForState(newState));

            return true;
        }

        return false;
    }

    protected String getTitleForState(SyncManager.SyncState state) {
        switch (state) {
            case UNSYNCED:
                return Encore.get().getAppContext().getString(R.string.fans_general_sync_for_offline);
            case SYNCED:
                return Encore.get().getAppContext().getString(R.string.fans_general_sync_for_offline);
        }

        Logger.w(TAG, "Unimplemented title for offline state");
        return "";
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Returns whether the flag changed, so calling it twice with false gives true and then false.
     */
    public boolean setEnabled(boolean enabled) {
        if(enabled == this.enabled) {
            return false;
        } else {
            this.enabled = enabled;

            return true;
        }
    }

    protected boolean getToggleCheckedForState() {
        return getToggleCheckedForState(mSyncState);
    }

    /**
     * SYNCED gives checked and UNSYNCED gives unchecked. Any other state logs a warning and falls
     * back to unchecked.
     */
    protected boolean getToggleCheckedForState(SyncManager.SyncState state) {
        switch (state) {
            case UNSYNCED:
                return false;
            case SYNCED:
                return true;
        }

        Logger.w(TAG, "Unimplemented drawable for sync state");
        return false;
    }

    /**
     * Each state gets its own id, 8 for UNSYNCED and 9 for SYNCED, so listeners can tell from
     * getId which state was shown when clicked.
     */
    private int getIdForState(SyncManager.SyncState state) {
        switch (state) {
            case UNSYNCED:
                return 8;
            case SYNCED:
                return 9;
        }

        Logger.w(TAG, "Unimplemented id for sync state");
        return -1;
    }

    /**
     * Always returns true. Only an enabled item also flips its state before returning.
     */
    @Override
    protected boolean keepPopupWindowOpen() {
        if(enabled) { // prevent popup closing, change menu option state and notify external listeners of click
            toggleSyncState();
        }

        return true;
    }

    /**
     * A disabled item keeps the popup open but does not pass the click on.
     */
    @Override
    protected boolean notifyExternalClickListener() {
        return enabled;
    }

    @Override
    protected boolean datasetChanged() {
        return true;
    }

    /*
    Parcelable
     */

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must read in the same order writeToParcel writes: the base class fields, then the serialized
     * state, then the enabled flag as 1 or 0.
     */
    public SyncMenuItem(Parcel in) {
        super(in);

        mSyncState = (SyncManager.SyncState) in.readSerializable();

        enabled = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeSerializable(mSyncState);

        dest.writeInt(enabled ? 1 : 0);
    }
}
