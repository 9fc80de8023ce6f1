/*
 * Holds whether a file download succeeded and whether a failure should be retried.
 */
package com.alsatia.encore.core.persistence;

public class DownloadFileResult {

    public boolean successful;
    public boolean retryIfFailed;

    public DownloadFileResult(boolean isSuccessful, boolean retryIfFailed) {
        this.successful = isSuccessful;
        this.retryIfFailed = retryIfFailed;
    }

    private static DownloadFileResult mSuccess = null;
    public static DownloadFileResult getSuccessResult() {
        // The first call creates the instance; later calls return that same object, with both
        // flags true.
        if(mSuccess == null) {
            mSuccess = new DownloadFileResult(true, true);
        }
        return mSuccess;
    }

}
