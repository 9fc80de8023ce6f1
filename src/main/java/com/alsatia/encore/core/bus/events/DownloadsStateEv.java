/*
 * Progress counts for downloads: finished versus total items, a paused flag and whether the values
 * form a snapshot.
 */
package com.alsatia.encore.core.bus.events;

public class DownloadsStateEv {
    int mFinished;
    int mTotal;
    boolean mIsSnapshot;
    boolean mAreDownloadsPaused;

    /**
     * The paused flag comes before the snapshot flag here, unlike the field order, so swapping the
     * two booleans still compiles.
     */
    public DownloadsStateEv(int finished, int total, boolean areDownloadsPaused, boolean isSnapshot) {
        mFinished = finished;
        mTotal = total;
        mIsSnapshot = isSnapshot;
        mAreDownloadsPaused = areDownloadsPaused;
    }

    public int getFinished() {
        return mFinished;
    }

    public int getTotal() {
        return mTotal;
    }

    public boolean isSnapshot() {
        return mIsSnapshot;
    }

    public boolean areDownloadsPaused() {
        return mAreDownloadsPaused;
    }

    @Override
    public String toString() {
        // Example: 3 finished of 10 as a snapshot prints "DownloadState (snap: true) -> finished:
        // 3; total: 10"; the paused flag is not printed.
        return "DownloadState (snap: " + mIsSnapshot + ") -> finished: " + mFinished + "; total: " + mTotal;
    }
}
