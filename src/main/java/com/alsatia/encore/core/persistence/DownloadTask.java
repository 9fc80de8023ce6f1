/*
 * One download queued by the service: its id, source URL, destination path and cancellation state.
 */
package com.alsatia.encore.core.persistence;

import android.support.annotation.NonNull;

public interface DownloadTask {

    @NonNull String getDownloadId();
    @NonNull String getDownloadUrl();
    @NonNull String getDestinationFilePath();
    void cancel();
    boolean isCanceled();
}
