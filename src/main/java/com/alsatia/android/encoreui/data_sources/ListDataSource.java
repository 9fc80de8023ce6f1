package com.alsatia.android.encoreui.data_sources;

import android.support.annotation.NonNull;
import android.util.Log;

import com.alsatia.android.encoreui.data_sources.observers.DataObservable;
import com.alsatia.android.encoreui.data_sources.observers.DataObserver;
import com.alsatia.android.encoreui.utils.ExecutorsHelper;
import com.alsatia.android.sdk.rest.callbacks.DebugCallback;
import com.alsatia.android.sdk.rest.pojo.ErrorPojo;
import com.alsatia.android.sdk.rest.responses.ListItemsResponse;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * This class is the base class for data sources that provide paged list data.
 * <p/>
 * It provides access to the data set, allows updating it and handles callbacks based on tasks results.
 */


@SuppressWarnings({"unused"})
public abstract class ListDataSource<ContentType> extends DataObservable<ContentType> {
    private static final boolean DATA_SOURCE_DEBUG = false;

    //--------------------- START DEFAULT VALUES -----------------------

    private static final int MAX_RETRIES = 0;
    // There are 1000 ms between attempts. With MAX_RETRIES at 0, no retry is ever scheduled and a
    // failure notifies the error straight away.
    private static final long RETRY_TIMEOUT = TimeUnit.MILLISECONDS.toMillis(1000);

    //--------------------- END DEFAULT VALUES -----------------------

    protected final String TAG = getClass().getSimpleName();
    // -1 means no total is known yet. A response with a negative total is treated as a failure, so
    // the first accepted response always differs from this value.
    int mTotal = -1;
    long mLastModifiedAt = -1;
    int mTmpTotal = -1;
    long mTmpLastModifiedAt = -1;
    private int mRetryCount = 0;
    // Set on the executor thread and read by callers, hence volatile. It turns true only when the
    // runnable starts, so calls made before then each submit a task, which the single-thread
    // executor runs in turn.
    protected volatile boolean mUpdateInProgress = false;
    protected boolean mIsInit = false;
    private boolean mDestroyed = false;

    /**
     * <strong>Usage Note:</strong> Always lock access on this object before using it.
     *
     * @see #setDataset(java.util.ArrayList, int, long)
     */
    ArrayList<ContentType> mData;

    /**
     * <strong>Usage Note:</strong> Always lock access on this object before using it.
     */
    ArrayList<ContentType> mTmpData;

    /**
     * Single-thread executor that runs the update requests.
     */
    ScheduledExecutorService mSingleThreadExecutor;

    /**
     * @param changeListener this listener can be {@code null}
     */
    public ListDataSource(DataObserver<ContentType> changeListener) {
        mData = new ArrayList<>();
        mTmpData = new ArrayList<>();
        // A single thread, so update runnables and scheduled retries run one at a time. The thread
        // is named after the subclass through TAG.
        mSingleThreadExecutor = Executors.newSingleThreadScheduledExecutor(ExecutorsHelper.getThreadFactoryHelper(TAG));

        if (changeListener != null) {
            addObserver(changeListener);
        }
    }

    public ListDataSource() {
        this(null);
    }

    /**
     * <strong>Usage Note:</strong> Recommended usage should always lock access on this set before using it
     *
     * @return the list of of data currently loaded
     */
    public ArrayList<ContentType> getDataset() {
        return mData;
    }

    protected ScheduledExecutorService getExecutor() {
        return mSingleThreadExecutor;
    }

    /**
     * @return a clone of the dataset, to avoid it being wrongly exposed
     */
    public ArrayList<ContentType> getDatasetClone() {
        // A shallow copy: the items themselves are shared with mData.
        return new ArrayList<>(mData);
    }

    /**
     * Will update the current meta values with the new ones and return the result of the update status.
     * If the meta values are different than the current ones, then an update
     * needs to take place, which will override the current data set and meta values.
     *
     * @param total the total number of items that the url query would return
     * @return true if the current data is different from the new one, false otherwise
     */
    private synchronized boolean updateMeta(int total, long lastModifiedAt) {
        boolean changed = hasChanged(total, lastModifiedAt);
        if (changed) {
            //if new count is different from old, then update all meta values
            mTotal = total;
            mLastModifiedAt = lastModifiedAt;

            //this may not match the dataset content, but will always correspond to our requested meta data
            mTmpData.ensureCapacity(mTotal);
            mData.ensureCapacity(mTotal);
        }

        return changed;
    }

    /**
     * Checks if the current data is different from the new data received
     *
     * @param total      new total size
     * @param modifiedAt new modification timestamp reference
     * @return whether or not the new data differs from the current one
     */
    public synchronized boolean hasChanged(int total, long modifiedAt) {
        boolean hasChanged = total != mTotal || modifiedAt != mLastModifiedAt;

        return hasChanged;
    }

    /**
     * @return true if the data set size matches the total, false otherwise
     */
    public boolean isComplete() {
        return isInit() && mTotal == mData.size();
    }

    /**
     * @return the total number of items the API can return
     */
    public int getTotal() {
        return mTotal;
    }

    /**
     * @return the last time this list has been modified (from api)
     */
    public long getLastModifiedAt() {
        return mLastModifiedAt;
    }

    /**
     * @return the total number of items in the data set
     */
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Replaces the data set and updates the totals and modification metadata,
     * then notifies the observers.
     *
     * @param newDataset the new data set
     * @param total      the total number of items this api can return
     * @param modifiedAt the last time this list has been modified
     */
    protected void setDataset(@NonNull ArrayList<ContentType> newDataset, int total, long modifiedAt) {
        if (newDataset.size() != total) {
            // A partial set is rejected: 20 items with a total of 25 throws.
            throw new IllegalArgumentException("total can't be different from the new data set's actual size");
        }

        updateMeta(total, modifiedAt);

        //could be modifying the same object
        if (newDataset != mData) {
            mData.clear();
            mData.addAll(newDataset);
        }

        mIsInit = true;

        if (checkNotifyPreConditions()) {
            // Observers get a copy, so they cannot change mData.
            notifyUpdate(getDatasetClone());
        }

        // This runs after the copy above, because newDataset may be mTmpData. Trimming frees the
        // space reserved while paging.
        clearTmpDataset(true);
    }

    public void requestDatasetUpdate() {
        if (isDestroyed()) {
            Log.e(TAG, "This dataset has been destroyed. Update request ignored.");
        } else if (!mUpdateInProgress) {
            requestDatasetUpdateLogic();
        }
    }

    /**
     * Submits the update task to the executor, which will call {@link #requestDatasetUpdate(int)}
     * in the background. The views may not be updated immediately after calling this.
     */
    protected void requestDatasetUpdateLogic() {
        mSingleThreadExecutor.submit(mUpdateDatasetRunnable);
    }

    private final Runnable mUpdateDatasetRunnable = new Runnable() {
        @Override
        public void run() {
            mUpdateInProgress = true;
            // The tmp data is emptied without trimming, keeping its capacity for the pages to
            // come.
            clearTmpDataset(false);

            //request update to subclass so that we send
            //the callback to the request method
            requestDatasetUpdate(0);
        }
    };

    protected abstract void requestDatasetUpdate(int offset);

    /**
     * Resets the data source, unless an update is in progress.
     * <p/>
     * <strong>NOTE:</strong> This method completely clears the object's data set,
     * leaving it as if it was constructed again.
     * This may cause an observer inconsistency with the data set state, unless it gets updated properly (which it should with an mUpdateDatasetRunnable).
     *
     * @return true if the data source was reset, false otherwise
     */
    protected boolean resetDataSource() {
        boolean reset = false;

        // Refused while an update runs, since the paging callbacks write into mTmpData and the
        // meta fields.
        if (!isUpdateInProgress()) {
            mData.clear();
            mTmpData.clear();
            mTmpLastModifiedAt = -1;
            mTmpTotal = -1;
            mTotal = -1;
            mIsInit = false;
            mRetryCount = 0;

            reset = true;
        }

        return reset;
    }

    public boolean isUpdateInProgress() {
        return mUpdateInProgress;
    }

    /**
     * @return true if this dataset has been initialized and there is data available
     */
    public boolean isInit() {
        return mIsInit;
    }

    /**
     * Simply adds items to the tmp data set using the {@link ArrayList#addAll(int, java.util.Collection)} method
     * <p/>
     * <strong>Usage Note:</strong> This method doesn't notify  the observer
     *
     * @param offset   the offset for the dataset chunk to be added to
     * @param newItems new set of items to be added to the data set
     */
    private void addToTmpDataset(int offset, @NonNull ArrayList<? extends ContentType> newItems) {
        //adding new items after the last one available
        if (offset > mTmpData.size()) {
            // ArrayList.addAll(int, ...) throws for an index past the end, so a larger offset
            // appends instead: size 20 with offset 40 inserts at 20. A smaller offset inserts in
            // place and shifts the later items.
            offset = mTmpData.size();
        }

        mTmpData.addAll(offset, newItems);
    }

    /**
     * Clears the tmp dataset, releasing internal dataset space if optimizeSize is true
     *
     * @param optimizeSize true if internal dataset space should be released, false otherwise
     */
    protected void clearTmpDataset(boolean optimizeSize) {
        mTmpData.clear();
        mTmpLastModifiedAt = -1;
        mTmpTotal = -1;

        if (optimizeSize) {
            mTmpData.trimToSize();
        }
    }

    /**
     * Compares the total with the tmp item count
     *
     * @param total the total number of items this api can return
     * @return true if the tmp download is complete, false otherwise
     */
    private boolean isTmpComplete(int total) {
        boolean complete = total == mTmpData.size();

        return complete;
    }

    /**
     * @return the number of items in the tmp data set
     */
    private int getTmpItemCount() {
        return mTmpData.size();
    }

    /**
     * Clears the tmp data set and ends the current update; if retry is set, schedules
     * another attempt or notifies the error once the retries are used up.
     * */
    private void onRequestFailed(final boolean retry) {
        //clear whole tmp data... this won't release data but will reset the counter
        // to the next item index (size)
        clearTmpDataset(false);

        // Cleared before any retry is scheduled; the scheduled runnable sets it again when it
        // starts.
        mUpdateInProgress = false;

        if (!isDestroyed() && retry) {
            //retry and if still not possible & not destroyed then notify error
            if (mRetryCount < MAX_RETRIES) {
                mRetryCount++;
                mSingleThreadExecutor.schedule(mUpdateDatasetRunnable, RETRY_TIMEOUT, TimeUnit.MILLISECONDS);
            } else {
                //reset for the next try and notify error
                mRetryCount = 0;
                if (checkNotifyPreConditions()) {
                    notifyError();
                }
            }
        }
    }

    /**
     * Does a {@link #deleteObservers()} and sets the destroyed flag
     * @see #isDestroyed()
     */
    public void stopAndDestroy(){
        // Set before the observers are dropped, so callbacks still in flight see the source as
        // destroyed and skip notifying.
        mDestroyed = true;

        //we won't longer need the observers from here
        deleteObservers();

        // No new tasks are accepted; queued ones finish and the thread then ends.
        mSingleThreadExecutor.shutdown();
    }

    /**
     * @return true if {@link #stopAndDestroy()} has been called on this object
     */
    public boolean isDestroyed() {
        return mDestroyed;
    }

    /**
     * @return whether of not this instance allows the observer to be notified
     * of data changes
     */
    private boolean checkNotifyPreConditions() {
        return !mDestroyed;
    }

    /**
     * Base GetAllItemsListCallback
     * <p>
     * There is where we create the lists from their respective pojos.
     * ResponseType = the response type we're requesting, which extends from an Items list response
     */
    public abstract class GetAllItemsListCallback<ResponseType extends ListItemsResponse<? extends ContentType>> extends DebugCallback<ResponseType> {

        final int offset;

        public GetAllItemsListCallback(int offset) {
            this.offset = offset;
        }

        @Override
        public void onOkResponse(ResponseType data) {
            if (isDestroyed()) {
                // A destroyed source ends the update without retrying or notifying.
                onRequestFailed(false);
            } else {
                //meta data
                int total = data.getMeta().getTotal();
                long reqModifiedAt = data.getMeta().getModifiedAt();

                if (total < 0) {
                    // A negative total is treated as a failed request and goes down the retry
                    // path.
                    onRequestFailed(true);
                } else {
                    //During the first request, if data source hasn't changed completely,
                    // then we notify if the current data has any items
                    if (offset == 0 && !hasChanged(total, reqModifiedAt) && isComplete()) {
                        // Nothing changed and all items are loaded. mData itself is passed, so
                        // setDataset skips the copy and just notifies the observers again.
                        signalNewDatasetComplete(mData, total, reqModifiedAt, false);
                    } else {
                        //if this is the first request, only compare values but
                        // don't replace the actual dataset, yet
                        if (offset == 0) {
                            // The first page's meta becomes the reference that every later page is
                            // checked against.
                            mTmpTotal = total;
                            mTmpLastModifiedAt = reqModifiedAt;
                        }

                        //compare the received meta data against the one of the first page
                        boolean changeDetectedMidWay = total != mTmpTotal || reqModifiedAt != mTmpLastModifiedAt;

                        //no changes detected, append items to tmp dataset
                        if (!changeDetectedMidWay) {

                            //add the new items to the tmp data set
                            addToTmpDataset(offset, data.getItems());

                            // The next page starts at the current tmp count. With a total of 50
                            // and pages of 20, the offsets are 0, 20 and 40, finishing at 50
                            // items.
                            if (!isTmpComplete(total)) {
                                //request the next dataset to continue
                                requestDatasetUpdate(getTmpItemCount());
                            } else {
                                //we have loaded all items, everything is fine!
                                signalNewDatasetComplete(mTmpData, total, reqModifiedAt, true);
                            }
                        } else {
                            //changes were detected mid-way, clear previous loaded data
                            //and signal a new dataset
                            // (empty the tmp dataset but keep it in memory so we don't have to re-init it)
                            clearTmpDataset(false);

                            //request first dataset from the first item
                            requestDatasetUpdate(0);
                        }
                    }
                }
            }
        }

        @Override
        public void onNotOkResponse(ErrorPojo error) {
            //something went bad, retry request
            onRequestFailed(true);
        }

        @Override
        public void onResponseFailure(int statusCode, @NotNull Response response) {
            //retry request if we haven't finished yet
            onRequestFailed(true);
        }

        @Override
        public void onRequestFailure(@NotNull RetrofitError error) {
            onRequestFailed(true);
        }

        /**
         * <strong>Lock Be Aware:</strong> It is recommended the calling method to lock the class
         * if using the data set or if invoking methods that are also using internal locks
         */
        @Override
        protected boolean onAuthFailure(@Nullable ErrorPojo error, @Nullable Response response, int statusCode) {
            // The subclass handler runs first; the superclass one is asked only when it returns
            // false.
            boolean authFailureHandled = handleAuthFailure(error, response, statusCode);
            authFailureHandled = authFailureHandled || super.onAuthFailure(error, response, statusCode);

            return authFailureHandled;
        }

        //PRIVATE ZONE---------------------------------------------------------

        private void signalNewDatasetComplete(ArrayList<ContentType> data, int total, long modifiedAt, boolean dataChanged) {

            // Observers are notified inside setDataset while mUpdateInProgress is still true; the
            // flag is cleared only afterwards.
            setDataset(data, total, modifiedAt);

            mUpdateInProgress = false;
            mRetryCount = 0;
        }

        /**
         * Subclasses must implement this to handle their own specific errors in
         * the correct way
         */
        public abstract boolean handleAuthFailure(@Nullable ErrorPojo error, @Nullable Response response, int statusCode);
    }
}
