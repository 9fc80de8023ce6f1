package com.alsatia.encore.core.bus.events;

/**
 * Tells UI we've encountered a fatal error while downloading files
 */
public class DownloadErrorEv {
    /**
     * Only error code defined. The -1 initial value is always overwritten by the constructor.
     */
    public static final int ERROR_OUT_OF_SPACE = 1;

    int mError = -1;

    public DownloadErrorEv(int error) {
        this.mError = error;
    }

    public int getError() {
        return mError;
    }
}
