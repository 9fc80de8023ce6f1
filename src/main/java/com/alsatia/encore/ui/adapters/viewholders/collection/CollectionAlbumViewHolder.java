/*
 * Album row for the collection list that accepts clicks and long clicks, loads its cover at high
 * priority, and turns a play tap into playback of the whole album from locally stored data. A play
 * tap pauses the player and looks up the album's stored playables through a database transaction.
 * The rows are then converted to playable objects asynchronously, and the list goes to the player
 * starting at the first entry. The listener field links the database step to the conversion step,
 * and this holder reuses it for every play tap.
 */
package com.alsatia.encore.ui.adapters.viewholders.collection;

import android.view.View;

import com.alsatia.android.sdk.rest.pojo.AlbumPojo;
import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.encore.core.music.player.PlayerManager;
import com.alsatia.encore.storage.dbflow.DbHelper;
import com.alsatia.encore.storage.dbflow.models.PlayableDb;
import com.alsatia.encore.ui.adapters.viewholders.base.AlbumViewHolder;
import com.alsatia.encore.utils.AsyncListener;
import com.raizlabs.android.dbflow.runtime.transaction.BaseTransaction;
import com.raizlabs.android.dbflow.runtime.transaction.TransactionListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class CollectionAlbumViewHolder extends AlbumViewHolder {

    public CollectionAlbumViewHolder(View itemView, int viewType) {
        super(itemView, viewType);
    }

    public CollectionAlbumViewHolder(View itemView, int viewType, int mainBgColor) {
        super(itemView, viewType, mainBgColor);
    }

    @Override
    public boolean isClickable() {
        return true;
    }

    @Override
    public boolean isLongClickable() {
        return true;
    }

    @Override
    protected Picasso.Priority getCoverLoadPriority() {
        return Picasso.Priority.HIGH;
    }

    @Override
    protected void onPlayClicked(AlbumPojo item, int adapterPos) {
        // The player is paused before the lookup, so the old track stops even if no stored
        // playables are found.
        PlayerManager playerManager = PlayerManager.get();
        playerManager.pausePlayer();
        String remoteId = DbHelper.getDbIdHelper(item);
        DbHelper.getAlbumPlayablesDb(remoteId, mAlbumPlayablesTransactionListener);
    }

    private final TransactionListener<List<PlayableDb>> mAlbumPlayablesTransactionListener = new TransactionListener<List<PlayableDb>>() {
        @Override
        public void onResultReceived(List<PlayableDb> result) {
            DbHelper.getPlayablePojoList(result, new AsyncListener<ArrayList<PlayablePojo>>() {
                @Override
                public void onSuccess(ArrayList<PlayablePojo> output) {
                    // Play immediately (index 0)
                    PlayerManager.get().setPlayablesAndPlayFrom(output, 0);
                }

                // A failed conversion is ignored, which leaves the player paused and shows no
                // message.
                @Override
                public void onFailed() {
                }
            });
        }

        @Override
        public boolean onReady(BaseTransaction<List<PlayableDb>> transaction) {
            return true;
        }

        @Override
        public boolean hasResult(BaseTransaction<List<PlayableDb>> transaction, List<PlayableDb> result) {
            // A null or empty list counts as no result, so an album with no stored rows never
            // reaches onResultReceived and the player stays paused.
            return result != null && result.size() > 0;
        }
    };

}
