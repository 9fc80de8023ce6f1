/*
 * Refreshes the availability details of borrowed playables stored in the database by sending their
 * bbids to the catalogue hydrate API. syncNow and forcedSyncNow check the preconditions on the
 * caller's thread and then run syncInternal on the executor. syncInternal reads the ids and sends
 * them in chunks of at most 500 through recursion, writing each chunk's results in a database
 * transaction. mSyncStarted and mSyncInProgress are shared between the calling thread and the
 * executor. An unforced sync runs at most once an hour from the previous start, and a failure
 * moves that start back so a retry is allowed sooner. stopAndDestroy rejects later requests and
 * stops any chunks that remain.
 */
package com.alsatia.encore.core.data_source.sync;

import android.os.SystemClock;
import android.support.v4.util.Pair;

import com.alsatia.android.sdk.core.EncoreSdk;
import com.alsatia.android.sdk.rest.modules.catalogue.CatApi;
import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.android.sdk.rest.pojo.media.playables.CataloguePlayablePojo;
import com.alsatia.android.sdk.rest.responses.SimpleEncoreResponse;
import com.alsatia.encore.storage.dbflow.DbHelper;
import com.alsatia.encore.storage.dbflow.models.PlayableDb;
import com.alsatia.encore.utils.Logger;
import com.alsatia.encore.utils.sdk.FansSdkHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

public class AvailabilityHydrater {
    private static final String TAG = AvailabilityHydrater.class.getSimpleName();
    private static final boolean HYDRATER_DEBUG = false;

    /**
     * Minimum gap between hydrates, 3,600,000 ms, measured from the start of the previous sync.
     */
    private static final long MIN_TIME_BETWEEN_HYDRATES = TimeUnit.HOURS.toMillis(1);
    private static final int MAX_BBIDS_PER_REQUEST = 500;
    /**
     * When true, a failed hydrate shortens the wait before the next one is allowed.
     */
    private static final boolean RETRY_SOON_AFTER_ERROR = true;

    /**
     * -1 means no sync has started, which lets the first unforced sync run whatever the time.
     */
    volatile long mSyncStarted = -1;
    /**
     * Set on the requesting thread and cleared on the executor, so a second request is refused
     * while one is queued or running.
     */
    volatile boolean mSyncInProgress;
    private volatile boolean mIsDestroyed;

    CatApi mApi;
    ExecutorService mExecutor;

    HydraterStateListener mHydraterStateListener;

    public AvailabilityHydrater(EncoreSdk sdk, ExecutorService syncExecutor) {
        mApi = sdk.getRestClient().getCatalogue().getGeneral();
        mExecutor = syncExecutor;
    }

    public void setHydraterStateListener(HydraterStateListener hydraterStateListener) {
        mHydraterStateListener = hydraterStateListener;
    }

    public void syncNow() {
        syncNowInternal(false);
    }

    public void forcedSyncNow() {
        syncNowInternal(true);
    }

    private void syncNowInternal(boolean disregardTimeout) {
        if (validateSyncPreConditions(disregardTimeout)) {
            // Set before the runnable is submitted, so a request that arrives before it starts is
            // already refused.
            mSyncInProgress = true;
            notifySyncStart();
            mExecutor.submit(mSyncRunnable);
        } else {
            // A refused request still sends a failed finish, with no start notification.
            notifySyncFinished(false, 0);
        }
    }

    private final Runnable mSyncRunnable = new Runnable() {
        @Override
        public void run() {
            syncInternal();
        }
    };

    private void syncInternal() {
        boolean hydrationSuccessful = true;
        int playablesHydrated = 0;

        try {
            // The hourly gap is counted from when the work runs, not from when it was requested.
            mSyncStarted = SystemClock.elapsedRealtime();

            List<PlayableDb> borrowedPlayablesWithBbId = DbHelper.getBorrowedPlayablesWithBbid();
            int numPlayables = borrowedPlayablesWithBbId.size();
            // With no borrowed playables the method returns early, and the finally block reports
            // success with 0 hydrated.
            if (numPlayables <= 0) {
                return;
            }

            // A modifiable ArrayList is needed because each chunk is removed by clearing a subList
            // view of it.
            List<String> bbIdsToHydrate = new ArrayList<>(numPlayables);
            for (PlayableDb playableDb : borrowedPlayablesWithBbId) {
                bbIdsToHydrate.add(playableDb.bbid);
            }

            Pair<Boolean, Integer> result = hydratePlayables(bbIdsToHydrate);
            hydrationSuccessful = result.first;
            playablesHydrated = result.second;
            if (!hydrationSuccessful && RETRY_SOON_AFTER_ERROR) {
                resetSyncStartedToRetrySoon();
            }
        } catch (Exception e) {
            Logger.w(TAG, "Error reading borrowed playables for hydrate: " + e.getMessage());
            hydrationSuccessful = false;
            if (RETRY_SOON_AFTER_ERROR) {
                resetSyncStartedToRetrySoon();
            }
        } finally {
            // Runs on every path, including the early return, so the in-progress flag is always
            // cleared and a finish is always reported.
            mSyncInProgress = false;
            notifySyncFinished(hydrationSuccessful, playablesHydrated);
        }
    }

    private boolean validateSyncPreConditions(boolean ignoreTimeThreshold) {
        if (mIsDestroyed) {
            Logger.e(TAG, "This hydrater has been stopped and destroyed. Update request ignored.");
            return false;
        }

        if (mSyncInProgress) {
            return false;
        }

        // Ensuring that we don't hydrate more than once per hour
        boolean hydrateAllowed = ignoreTimeThreshold || mSyncStarted == -1;
        if (!hydrateAllowed) {
            long now = SystemClock.elapsedRealtime();
            long timePassedMillis = now - mSyncStarted;
            // For example, a sync that started 30 minutes ago gives 1,800,000 ms, which is below
            // 3,600,000, so the request is refused.
            hydrateAllowed = timePassedMillis >= MIN_TIME_BETWEEN_HYDRATES;
        }
        return hydrateAllowed;
    }

    private void notifySyncStart() {
        if (mHydraterStateListener != null) {
            mHydraterStateListener.onHydrateStarted();
        }
    }

    private void notifySyncFinished(boolean successful, int playablesHydrated) {
        if (mHydraterStateListener != null) {
            mHydraterStateListener.onHydrateFinished(successful, playablesHydrated);
        }
    }

    private void resetSyncStartedToRetrySoon() {
        // Pushing the clock 80% of the way so next request will happen no sooner
        // than approximately 12 minutes from now
        long offset = (long) (MIN_TIME_BETWEEN_HYDRATES * 0.8f);
        // The offset is 2,880,000 ms. If elapsedRealtime is smaller than that, the result clamps
        // to -1, the never-started value, so the next sync is allowed at once.
        long resetValue = Math.max(-1, SystemClock.elapsedRealtime() - offset);
        mSyncStarted = resetValue;
    }

    private Pair<Boolean, Integer> hydratePlayables(List<String> bbIdsToHydrate) {
        return recursiveHydratePlayables(bbIdsToHydrate, new Pair<>(true, 0));
    }

    private Pair<Boolean, Integer> recursiveHydratePlayables(List<String> allIdsToHydrate, Pair<Boolean, Integer> previousResult) {
        // Stops the recursion when no ids remain or a previous chunk failed, and returns the
        // result gathered so far.
        if (allIdsToHydrate == null || allIdsToHydrate.isEmpty() || !previousResult.first) {
            return previousResult;
        }

        int playablesHydrated = previousResult.second;

        // Checked before every chunk, so stopAndDestroy ends a multi-chunk hydrate between
        // requests.
        if (mIsDestroyed) {
            return new Pair<>(false, playablesHydrated);
        }

        List<String> bbIdsToRequestNow;
        if (allIdsToHydrate.size() > MAX_BBIDS_PER_REQUEST) {
            // For example, 1,200 ids are sent as 500, then 500, then 200 over three calls.
            bbIdsToRequestNow = allIdsToHydrate.subList(0, MAX_BBIDS_PER_REQUEST);
        } else {
            bbIdsToRequestNow = allIdsToHydrate;
        }

        try {
            final SimpleEncoreResponse<List<CataloguePlayablePojo>> permalinkResponse = mApi.hydrate(bbIdsToRequestNow);
            // The chunk fails without any write, while chunks already written stay in the
            // database.
            if (!permalinkResponse.wasOk()) {
                Logger.w(TAG, "Failed availability hydrate: " + permalinkResponse.getError());
                return new Pair<>(false, playablesHydrated);
            }

            final List<CataloguePlayablePojo> hydratedPlayables = permalinkResponse.getData();
            // A null payload writes nothing, yet the chunk still counts as done and its ids are
            // removed.
            if (hydratedPlayables != null) {

                // First updating the hydrated playables:
                final List<String> processedIds = new ArrayList<>(hydratedPlayables.size());
                final List<String> requestedIds = bbIdsToRequestNow;
                DbHelper.transactNonExclusive("EncoreDB", new Runnable() {
                    @Override
                    public void run() {
                        for (PlayablePojo playablePojo : hydratedPlayables) {
                            if (playablePojo != null) {
                                String catalogueId = FansSdkHelper.AlsatiaMedia.getCatalogueId(playablePojo);
                                DbHelper.updatePlayableAvailabilityDetails(catalogueId, playablePojo.availabilityDetails);
                                processedIds.add(catalogueId);
                            }
                        }

                        // Processing the unavailable playables:
                        for (String requestedId : requestedIds) {
                            // A requested id counts as returned only if it equals the catalogue id
                            // of some returned playable. Every other requested id has its
                            // availability cleared. The contains check searches the list one item
                            // at a time.
                            if (!processedIds.contains(requestedId)) {
                                Logger.d(TAG, "Borrowed playable with id " + requestedId + " could not be hydrated. Clearing availability details");
                                DbHelper.updatePlayableAvailabilityDetails(requestedId, null);
                            }
                        }
                    }
                });

                // Adds the size of the returned list, so null entries are counted as well.
                playablesHydrated += hydratedPlayables.size();
            }
        } catch (Exception e) {
            Logger.w(TAG, "Error during availability hydrate: " + e.getMessage());
            // Any exception ends the hydrate with the count reached so far.
            return new Pair<>(false, playablesHydrated);
        }

        // Removes the requested ids from the pending list (sublists write through)
        bbIdsToRequestNow.clear();
        Pair<Boolean, Integer> result = new Pair<>(true, playablesHydrated);
        // The recursion is one call deep for each chunk.
        return recursiveHydratePlayables(allIdsToHydrate, result);
    }

    public void stopAndDestroy() {
        // Volatile because the executor reads it between chunks. It is never reset, so this
        // instance refuses every later request.
        mIsDestroyed = true;
    }
}
