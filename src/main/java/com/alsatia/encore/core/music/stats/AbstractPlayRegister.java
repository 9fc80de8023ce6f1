/*
 * Buffers play records for one user in memory, stores them under a per-user key, and uploads them
 * in batches through an endpoint chosen by a subclass. Plays go to mPlays, but while a sync is
 * running they go to mTmpPlays instead, so the list being uploaded does not change. Each sync
 * sends a prefix of mPlays; on success the callback clears that prefix, and in
 * onPostResultCallback it clears mSyncInProgress, moves mTmpPlays back into mPlays and stores the
 * result. stopAndCleanUp stores every pending play and makes one last upload, or waits until the
 * running sync has ended.
 */
package com.alsatia.encore.core.music.stats;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alsatia.android.sdk.core.EncoreSdk;
import com.alsatia.android.sdk.rest.callbacks.DebugCallback;
import com.alsatia.android.sdk.rest.constants.SdkConstants;
import com.alsatia.android.sdk.rest.pojo.profiling.PlayInfo;
import com.alsatia.android.sdk.utils.location.EncoreLocation;
import com.alsatia.encore.storage.prefs.SnappyDbWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

public abstract class AbstractPlayRegister<ResponseType> {

    /**
     * Each subclass gets its own simple class name here, which also serves as the base of the
     * callback's debug tag.
     */
    final String TAG = this.getClass().getSimpleName();

    public interface PlayRegisterListener {
        void onPostRegister(boolean successful, int syncedCount, boolean hasUnsynced);
    }

    /**
     * Set in syncToBackend and cleared in onPostResultCallback; it also decides which list
     * registerPlay writes to.
     */
    boolean mSyncInProgress;
    // Set when stopAndCleanUp() is called while a sync is running; it is run again once that sync ends.
    boolean mStopPending;
    PlayRegisterListener mPlayRegisterListener;

    final EncoreSdk mSdk;
    final ExecutorService mExecutor;
    final String mUserId;
    /**
     * Loaded from storage when the object is built; each sync sends the first
     * getMaxPlaysPerRequest entries of this list.
     */
    final ArrayList<PlayInfo> mPlays;
    final SnappyDbWrapper mDbWrapper;
    /**
     * Holds plays that arrive during a sync until mergeTmpPlays appends them to mPlays.
     */
    final ArrayList<PlayInfo> mTmpPlays;

    public AbstractPlayRegister(EncoreSdk sdk, String userId, SnappyDbWrapper snappyDbWrapper,
            ExecutorService asyncExecutor) {

        if (sdk == null) {
            throw new IllegalArgumentException("Sdk can't be null");
        }
        if (TextUtils.isEmpty(userId)) {
            throw new IllegalArgumentException("userId can't be empty/null");
        }

        this.mSdk = sdk;
        this.mUserId = userId;
        this.mDbWrapper = snappyDbWrapper;
        this.mExecutor = asyncExecutor;

        // The base loader reads through snappyDbWrapper here, so a null wrapper fails at
        // construction unless a subclass overrides the loader.
        this.mPlays = getPlayCountsFromPersistenceInternal(mUserId, mDbWrapper);
        this.mTmpPlays = new ArrayList<>();
    }

    public void addPlay(String playableId, SdkConstants.StreamType streamType, @Nullable String sourceId,
            long timeplayedMs, @Nullable EncoreLocation location) {

        registerPlay(buildPlayInfo(playableId, streamType, sourceId, timeplayedMs, location));
    }

    protected abstract PlayInfo buildPlayInfo(String playableId, SdkConstants.StreamType streamType,
            @Nullable String sourceId, long timePlayedMs, @Nullable EncoreLocation location);

    public int getUnsyncedChangesCount() {
        // Counts both lists; for example, 3 stored plays plus 2 that arrived during a sync gives
        // 5.
        return mPlays.size() + mTmpPlays.size();
    }

    public void persistPlayCounts(boolean async) {
        if (!async) {
            mPersistPlayCount.run();
        }
        else {
            try {
                // The async path writes a copy, so plays added to or cleared from mPlays after
                // this call do not change what is stored; if the executor rejects the task,
                // nothing is written.
                final ArrayList<PlayInfo> snapshot = new ArrayList<>(mPlays);
                mExecutor.submit(new Runnable() {
                    @Override
                    public void run() {
                        if (mDbWrapper != null) {
                            persistPlayCountsInternal(mUserId, mDbWrapper, snapshot);
                        }
                    }
                });
            }
            catch (RejectedExecutionException ignore) { }
        }
    }

    public void setPlayRegisterListener(PlayRegisterListener playRegisterListener) {
        this.mPlayRegisterListener = playRegisterListener;
    }

    public void syncToBackend(boolean userSigningOff) {

        // A call during a running sync returns at once and does not notify the listener.
        if (mSyncInProgress) {
            return;
        }

        int unsyncedChangesCount = getUnsyncedChangesCount();
        if (unsyncedChangesCount == 0) {
            if (mPlayRegisterListener != null) {
                // With nothing to send, success with zero synced plays is reported and the backend
                // is not called.
                mPlayRegisterListener.onPostRegister(true, 0, false);
            }
        }
        else {
            // Set before the body is taken, so plays registered from now on go to mTmpPlays and
            // leave the list behind syncBody unchanged.
            mSyncInProgress = true;

            final List<PlayInfo> syncBody = getSyncBody();
            PlayRegisterCallback<ResponseType> callback = getPlayRegisterCallback(syncBody,
                    userSigningOff);
            syncToBackendImpl(syncBody, callback);
        }
    }

    protected abstract void syncToBackendImpl(List<PlayInfo> syncBody,
            PlayRegisterCallback<ResponseType> callback);

    /**
     * During a sync, both lists are stored together and the rest waits until onPostResultCallback
     * runs this method again. Otherwise it merges, stores in place and sends what is left with
     * userSigningOff true, so the callback skips the listener.
     */
    public void stopAndCleanUp() {
        if (mSyncInProgress) {
            mStopPending = true;
            ArrayList<PlayInfo> allPlays = new ArrayList<>(mPlays);
            allPlays.addAll(mTmpPlays);
            persistPlayCountsInternal(mUserId, mDbWrapper, allPlays);
            return;
        }
        mergeTmpPlays();
        persistPlayCounts(false);

        int unsyncedChangesCount = getUnsyncedChangesCount();
        if (unsyncedChangesCount > 0) {
            syncToBackend(true);
        }
    }

    protected void deletePersistedPlays(String userId, SnappyDbWrapper dbWrapper) {
        dbWrapper.delPlays(getPersistenceKey(userId));
    }

    private final Runnable mPersistPlayCount = new Runnable() {
        @Override
        public void run() {
            // Checks mDbWrapper for null, so the synchronous path writes nothing when no wrapper
            // was given.
            if (mDbWrapper != null && mUserId != null && mPlays != null) {
                persistPlayCountsInternal(mUserId, mDbWrapper, mPlays);
            }
        }
    };

    private AbstractPlayRegister<ResponseType>.PlayRegisterCallback<ResponseType> getPlayRegisterCallback(
            final List<PlayInfo> syncBody, final boolean userSigningOff) {

        return new PlayRegisterCallback<>(TAG + "_sync", syncBody, userSigningOff);
    }

    // plays registered while a sync is running go to the temporary list
    private ArrayList<PlayInfo> getActiveCounterHelper() {
        return mSyncInProgress ? mTmpPlays : mPlays;
    }

    protected abstract String getPersistenceKey(String userId);

    protected int getMaxPlaysPerRequest() {
        // Batch size for each upload; subclasses may override it.
        return 250;
    }

    protected ArrayList<PlayInfo> getPlayCountsFromPersistenceInternal(String userId, SnappyDbWrapper dbWrapper) {
        ArrayList<PlayInfo> plays = dbWrapper.getPlays(getPersistenceKey(userId));
        if (plays == null) {
            return new ArrayList<>();
        }

        return plays;
    }

    protected List<PlayInfo> getSyncBody() {
        int maxPlaysPerRequest = getMaxPlaysPerRequest();
        // For example, with 600 plays the body is a subList view of the first 250; clearing that
        // view on success leaves the other 350 in mPlays.
        return mPlays.size() <= maxPlaysPerRequest
                ? mPlays
                : mPlays.subList(0, maxPlaysPerRequest);
    }

    private void mergeTmpPlays() {
        if (mTmpPlays.size() > 0) {
            // Appended after the plays that remain unsent, so the order of registration is kept.
            mPlays.addAll(mTmpPlays);
            mTmpPlays.clear();
        }
    }

    protected void persistPlayCountsInternal(String userId, SnappyDbWrapper dbWrapper,
            ArrayList<PlayInfo> plays) {

        dbWrapper.storePlays(getPersistenceKey(userId), plays);
    }

    protected final void registerPlay(PlayInfo playInfo) {
        getActiveCounterHelper().add(playInfo);
    }

    /**
     * Holds the outcome of one upload: onOkResponse fills in successful and syncedPlaysCount, and
     * onPostResultCallback reads them.
     */
    class PlayRegisterCallback<Response> extends DebugCallback<Response> {

        boolean successful;
        int syncedPlaysCount;

        final List<PlayInfo> syncBody;
        final boolean userSigningOff;

        public PlayRegisterCallback(String debugTag, List<PlayInfo> syncBody,
                boolean userSigningOff) {

            super(debugTag);

            this.successful = false;
            this.syncedPlaysCount = 0;
            this.syncBody = syncBody;
            this.userSigningOff = userSigningOff;
        }

        @Override
        public void onOkResponse(Response data) {
            successful = true;
            // Taken before the clear below empties the list.
            syncedPlaysCount = syncBody.size();
            // syncBody is mPlays or a view of it, so this drops the synced plays
            syncBody.clear();

            if (userSigningOff) {
                // When signing off, onPostResultCallback stores nothing, so the reduced list is
                // written here straight away.
                persistPlayCounts(false);
            }
        }

        @Override
        public void onPostResultCallback() {
            // Cleared first so that plays registered later go to mPlays, and so that the deferred
            // stopAndCleanUp below can go ahead.
            mSyncInProgress = false;

            if (!userSigningOff) {
                // After a failed upload, syncBody was never cleared, so those plays stay in mPlays
                // for the next attempt.
                mergeTmpPlays();

                persistPlayCounts(true);

                if (mPlayRegisterListener != null) {
                    mPlayRegisterListener.onPostRegister(successful, syncedPlaysCount,
                            getUnsyncedChangesCount() > 0);
                }
            }

            if (mStopPending) {
                mStopPending = false;
                // Runs the stop that was held back because this sync was in progress.
                stopAndCleanUp();
            }
        }
    }
}
