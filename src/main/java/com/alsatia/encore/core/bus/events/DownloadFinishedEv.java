/*
 * Reports the outcome of one playable's download: whether it succeeded and whether a failure
 * should be retried.
 */
package com.alsatia.encore.core.bus.events;

import com.alsatia.android.sdk.rest.pojo.PlayablePojo;

public class DownloadFinishedEv {
    /**
     * Used by the two-argument constructor, so a failure counts as retryable unless the caller
     * says otherwise.
     */
    private static final boolean DEFAULT_RETRY_ON_FAILURE = true;

    PlayablePojo mDownloaded;
    boolean mWasSuccessful;
    /**
     * Only meaningful when mWasSuccessful is false, but it is stored whatever the outcome.
     */
    boolean mRetryIfFailed;

    public DownloadFinishedEv(PlayablePojo downloaded, boolean successful) {
        this(downloaded, successful, DEFAULT_RETRY_ON_FAILURE);
    }

    public DownloadFinishedEv(PlayablePojo downloaded, boolean successful, boolean retryIfFailed) {
        mDownloaded = downloaded;
        mWasSuccessful = successful;
        mRetryIfFailed = retryIfFailed;
    }

    public PlayablePojo getPlayable() {
        return mDownloaded;
    }

    public boolean wasSuccessful() {
        return mWasSuccessful;
    }

    public boolean retryIfFailed() {
        return mRetryIfFailed;
    }
}
