package com.alsatia.encore.core.bus.events;

/**
 * Sent whenever the download pipeline is paused or resumed.
 *
 * Used so UI can display information about the process of downloading, and the reason why they're paused
 */
public class DownloadsPausedEv {
    public enum DlPauseReason {
        NO_CONNECTION, WAITING_FOR_WIFI, EXPLICIT_REQUEST
    }

    DlPauseReason mPauseReason;
    boolean mIsPaused;

    /**
     * The reason is stored whether pausing or resuming. isResumed() is only the negation of
     * isNowPaused.
     */
    public DownloadsPausedEv(DlPauseReason pauseReason, boolean isNowPaused) {
        mPauseReason = pauseReason;
        mIsPaused = isNowPaused;
    }

    public DlPauseReason getPauseReason() {
        return mPauseReason;
    }

    public boolean isPaused() {
        return mIsPaused;
    }

    public boolean isResumed() {
        return !mIsPaused;
    }
}
