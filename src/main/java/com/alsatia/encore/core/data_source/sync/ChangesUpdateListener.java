/*
 * Callbacks through which a change source delivers batches of changed items, a final batch
 * together with all accumulated changes, or a failure, each with the latest checkpoint.
 */
package com.alsatia.encore.core.data_source.sync;

import java.util.ArrayList;

public interface ChangesUpdateListener<ContentType> {
    boolean onRequestCheckpoint(ArrayList<ContentType> changes, String lastCheckpoint, int changesBeforeThisCallCount);
    void onRequestFinished(ArrayList<ContentType> changes, ArrayList<ContentType> allChanges, String lastCheckpoint);
    void onRequestFailed(ArrayList<ContentType> changes, String lastCheckpoint);
}
