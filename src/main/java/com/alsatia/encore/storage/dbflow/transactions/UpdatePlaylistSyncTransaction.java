/*
 * Sets the sync flag on one playlist in the database as a UI-priority DBFlow transaction.
 * onExecute resolves the playlist to its database id with DbHelper.getDbIdHelper, passes that id
 * and both flags to DbHelper.setPlaylistSyncedHelper, and wraps the changed PlayableDb rows in an
 * UpdatePlaylistResult for the listener. Unlike the library transaction, the rows come back as
 * database models and are not converted to SDK objects.
 */
package com.alsatia.encore.storage.dbflow.transactions;

import com.alsatia.android.sdk.rest.pojo.playlists.PlaylistPojo;
import com.alsatia.encore.storage.dbflow.DbHelper;
import com.alsatia.encore.storage.dbflow.models.PlayableDb;
import com.raizlabs.android.dbflow.runtime.DBTransactionInfo;
import com.raizlabs.android.dbflow.runtime.transaction.BaseResultTransaction;
import com.raizlabs.android.dbflow.runtime.transaction.TransactionListener;

import java.util.ArrayList;
import java.util.List;

public class UpdatePlaylistSyncTransaction extends BaseResultTransaction<UpdatePlaylistSyncTransaction.UpdatePlaylistResult> {
    PlaylistPojo playlist;
    boolean synced;
    boolean updatePlayables;
    /**
     * Not read during execution; it is only carried through to the result so the listener can
     * decide whether to schedule downloads.
     */
    boolean needToScheduleDownloadsAfter;

    public UpdatePlaylistSyncTransaction(PlaylistPojo playlist, boolean synced, boolean updatePlayables, boolean needToScheduleDownloadsAfter, TransactionListener<UpdatePlaylistResult> transactionListener) {
        super(DBTransactionInfo.create("UpdatePlaylistSyncTransaction", PRIORITY_UI), transactionListener);
        this.playlist = playlist;
        this.synced = synced;
        this.updatePlayables = updatePlayables;
        this.needToScheduleDownloadsAfter = needToScheduleDownloadsAfter;
    }

    @Override
    public UpdatePlaylistResult onExecute() {
        ArrayList<PlayableDb> changedPlayables = DbHelper.setPlaylistSyncedHelper(DbHelper.getDbIdHelper(playlist), synced, updatePlayables);
        return new UpdatePlaylistResult(playlist, synced, needToScheduleDownloadsAfter, changedPlayables);
    }

    public static class UpdatePlaylistResult {
        public PlaylistPojo playlist;
        public boolean synced;
        public List<PlayableDb> changedPlayables;
        public boolean needToScheduleDownloadsAfter;

        /**
         * Parameter order differs from field order: needToScheduleDownloadsAfter comes before
         * changedPlayables.
         */
        public UpdatePlaylistResult(PlaylistPojo playlist, boolean synced, boolean needToScheduleDownloadsAfter, List<PlayableDb> changedPlayables) {
            this.playlist = playlist;
            this.synced = synced;
            this.changedPlayables = changedPlayables;
            this.needToScheduleDownloadsAfter = needToScheduleDownloadsAfter;
        }
    }
}
