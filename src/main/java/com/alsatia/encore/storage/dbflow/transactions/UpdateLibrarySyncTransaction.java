/*
 * Marks the library synced or unsynced in the database as one UI-priority DBFlow transaction and
 * reports which playables changed. onExecute passes both flags to DbHelper.setLibrarySyncedHelper,
 * converts the returned PlayableDb rows to SDK PlayablePojo objects, and hands them with the
 * synced flag to the listener in an UpdateLibraryResult.
 */
package com.alsatia.encore.storage.dbflow.transactions;

import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.encore.storage.dbflow.DbHelper;
import com.alsatia.encore.storage.dbflow.models.PlayableDb;
import com.raizlabs.android.dbflow.runtime.DBTransactionInfo;
import com.raizlabs.android.dbflow.runtime.transaction.BaseResultTransaction;
import com.raizlabs.android.dbflow.runtime.transaction.TransactionListener;

import java.util.List;

public class UpdateLibrarySyncTransaction extends BaseResultTransaction<UpdateLibrarySyncTransaction.UpdateLibraryResult> {
    boolean synced;
    boolean updatePlayables;

    public UpdateLibrarySyncTransaction(boolean synced, boolean updatePlayables, TransactionListener<UpdateLibraryResult> transactionListener) {
        super(DBTransactionInfo.create("UpdateLibrarySyncTransaction", PRIORITY_UI), transactionListener);
        this.synced = synced;
        this.updatePlayables = updatePlayables;
    }

    @Override
    public UpdateLibraryResult onExecute() {
        List<PlayableDb> changedPlayables = DbHelper.setLibrarySyncedHelper(synced, updatePlayables);
        // Echoing synced back lets the listener tell which direction the update went without
        // keeping its own state.
        return new UpdateLibraryResult(synced, DbHelper.getPlayablePojoList(changedPlayables));
    }

    public static class UpdateLibraryResult {
        public boolean synced;
        public List<PlayablePojo> changedPlayables;

        public UpdateLibraryResult(boolean synced, List<PlayablePojo> changedPlayables) {
            this.synced = synced;
            this.changedPlayables = changedPlayables;
        }
    }
}
