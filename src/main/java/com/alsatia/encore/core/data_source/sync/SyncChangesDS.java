/*
 * Drives paged retrieval of changes since a checkpoint and hands the results to a listener.
 * requestChanges(String) stores the checkpoint, marks an update as running and asks the subclass
 * for offset 0. Each response goes through ChangesCallback into handleNewData, which gathers items
 * and either asks for the next page at the count gathered so far or finishes once the server's
 * total is reached. Finishing, failing or a listener declining to continue resets the checkpoint,
 * clears the gathered items and allows a new request.
 */
package com.alsatia.encore.core.data_source.sync;

import android.text.TextUtils;

import com.alsatia.android.sdk.rest.callbacks.EncoreCallback;
import com.alsatia.android.sdk.rest.pojo.ErrorPojo;
import com.alsatia.android.sdk.rest.pojo.MetaPojo;
import com.alsatia.android.sdk.rest.responses.ListItemsResponse;
import com.alsatia.encore.utils.Logger;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class SyncChangesDS<ContentType> {

    protected final String TAG = getClass().getSimpleName();
    private static final boolean DATA_SOURCE_DEBUG = false;

    /**
     * mCheckpoint is the starting point sent with every page of the current run;
     * mInProgressCheckpoint is the checkpoint of the last page the listener accepted and is
     * reported if the run fails.
     */
    String mCheckpoint, mInProgressCheckpoint;

    /**
     * Total changes reported in the latest page's meta; compared with the gathered count to tell
     * whether more pages remain.
     */
    int mTotalChanges;
    long mDbv;

    ArrayList<ContentType> mCompleteData = new ArrayList<>();
    ChangesUpdateListener<ContentType> mChangesUpdateListener;

    boolean mUpdateInProgress, mDestroyed;

    public SyncChangesDS() {
        // Defaults to the earliest ISO-8601 instant until a checkpoint is given.
        setCheckpoint("1970-01-01T00:00:00.000Z");
    }

    public boolean isDestroyed() {
        return mDestroyed;
    }

    public boolean requestChanges(String sinceCheckpoint) {
        boolean result = false;

        if (isDestroyed()) {
            Logger.e(TAG, "This dataset has been destroyed. Update request ignored.");
        } else if (!mUpdateInProgress) {
            setCheckpoint(sinceCheckpoint);
            mUpdateInProgress = true;
            requestChanges(mCheckpoint, 0);

            result = true;
        }

        return result;
    }

    public boolean requestChanges() {
        return requestChanges(mCheckpoint);
    }

    public void setChangesUpdateListener(ChangesUpdateListener<ContentType> changesUpdateListener) {
        mChangesUpdateListener = changesUpdateListener;
    }

    private void setCheckpoint(String checkpoint) {
        mCheckpoint = checkpoint;
        mInProgressCheckpoint = checkpoint;
    }

    public void stopAndDestroy() {
        mDestroyed = true;
    }

    protected abstract void requestChanges(String checkpoint, int offset);

    private void stopUpdateInProgress(String lastProcessedCheckpoint) {
        setCheckpoint(lastProcessedCheckpoint);
        mUpdateInProgress = false;
        mCompleteData.clear();
    }

    private void handleNewData(ArrayList<ContentType> newContent, String lastCheckpoint) {
        if (isDestroyed()) {
            Logger.d(TAG, "Ignoring new data since DS has been destroyed");
            // After destroy the checkpoint stays unchanged, gathered data is dropped and no
            // listener is called.
            stopUpdateInProgress(mCheckpoint);
        } else {
            mCompleteData.addAll(newContent);
            int processedChanges = mCompleteData.size();

            // The listener gets its own copy, separate from the list added into mCompleteData.
            ArrayList<ContentType> newContentCopy = new ArrayList<>(newContent);

            // The next offset is the number of items gathered. Example: total 1200, pages of 300
            // and 500 give 800 < 1200, so the next request uses offset 800; a third page of 400
            // reaches 1200 and finishes.
            if (processedChanges < mTotalChanges) {
                onRequestCheckpoint(newContentCopy, lastCheckpoint, processedChanges);
            } else {
                onRequestFinished(newContentCopy, new ArrayList<>(mCompleteData), lastCheckpoint);
            }
        }
    }

    private void handleError() {
        // Failure reports the checkpoint of the last accepted page, not that of the page that
        // failed.
        onRequestFailed(new ArrayList<>(mCompleteData), mInProgressCheckpoint);
    }

    protected void onRequestCheckpoint(ArrayList<ContentType> newContent, String lastCheckpoint, int offset) {
        boolean proceed = true;

        if (mChangesUpdateListener != null) {
            proceed = mChangesUpdateListener.onRequestCheckpoint(newContent, lastCheckpoint, offset);
        }

        if (proceed) {
            // The next page is still requested from the original checkpoint with a larger offset;
            // the page's checkpoint is only kept as the one to report on failure.
            mInProgressCheckpoint = lastCheckpoint;
            requestChanges(mCheckpoint, offset);
        } else {
            // When the listener declines, the run ends with its checkpoint advanced to this
            // page's.
            stopUpdateInProgress(lastCheckpoint);
        }
    }

    protected void onRequestFinished(ArrayList<ContentType> newContent, ArrayList<ContentType> allContent, String lastCheckpoint) {
        // State is reset before the listener is called, so the listener can start a new request
        // from inside onRequestFinished.
        stopUpdateInProgress(lastCheckpoint);

        if (mChangesUpdateListener != null) {
            mChangesUpdateListener.onRequestFinished(newContent, allContent, lastCheckpoint);
        }
    }

    protected void onRequestFailed(ArrayList<ContentType> allContent, String lastCheckpoint) {
        stopUpdateInProgress(lastCheckpoint);

        if (mChangesUpdateListener != null) {
            mChangesUpdateListener.onRequestFailed(allContent, lastCheckpoint);
        }
    }

    public abstract class ChangesCallback<ResponseType extends ListItemsResponse<? extends ContentType>>
            extends EncoreCallback<ResponseType> {

        @Override
        public void onOkResponse(ResponseType data) {
            // Responses arriving after destroy are dropped entirely, with no listener callback.
            if (!isDestroyed()) {
                MetaPojo meta = data.getMeta();
                mTotalChanges = meta.getTotal();
                mDbv = meta.getDbv();

                ArrayList<ContentType> items = new ArrayList<>();
                items.addAll(data.getItems());

                String checkpoint = meta.getCheckpoint();
                // An empty checkpoint from the server falls back to the run's starting one.
                checkpoint = TextUtils.isEmpty(checkpoint) ? mCheckpoint : checkpoint;

                // With a total of 0 the gathered count is not below it, so the run finishes at the
                // starting checkpoint.
                if (mTotalChanges == 0) {
                    handleNewData(items, mCheckpoint);
                } else {
                    handleNewData(items, checkpoint);
                }
            }
        }

        @Override
        public void onNotOkResponse(ErrorPojo error) {
            handleError();
        }

        @Override
        public void onResponseFailure(int statusCode, @NotNull Response response) {
            handleError();
        }

        @Override
        public void onRequestFailure(@NotNull RetrofitError error) {
            handleError();
        }

        @Override
        protected boolean onAuthFailure(@Nullable ErrorPojo error, @Nullable Response response, int statusCode) {
            boolean authFailureHandled = handleAuthFailure(error, response, statusCode);
            // The subclass handler runs first; the default handling runs only when it returns
            // false.
            return authFailureHandled || super.onAuthFailure(error, response, statusCode);
        }

        public abstract boolean handleAuthFailure(@Nullable ErrorPojo error, @Nullable Response response, int statusCode);
    }
}
