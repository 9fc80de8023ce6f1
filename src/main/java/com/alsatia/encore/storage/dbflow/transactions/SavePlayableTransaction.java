/*
 * Saves each PlayableDb that DBFlow hands to processModel through DbHelper.savePlayableHelper,
 * forwarding two flags that choose whether its artists and its streams are saved as well.
 */
package com.alsatia.encore.storage.dbflow.transactions;

import com.alsatia.encore.storage.dbflow.DbHelper;
import com.alsatia.encore.storage.dbflow.models.PlayableDb;
import com.raizlabs.android.dbflow.runtime.transaction.process.ProcessModelInfo;
import com.raizlabs.android.dbflow.runtime.transaction.process.ProcessModelTransaction;

public class SavePlayableTransaction extends ProcessModelTransaction<PlayableDb> {
    /**
     * Both flags default to true, so the one-argument constructor saves artists and streams.
     */
    boolean mSaveArtists = true;
    boolean mSaveStreams = true;

    public SavePlayableTransaction(ProcessModelInfo<PlayableDb> ProcessModelInfo) {
        super(ProcessModelInfo);
    }

    public SavePlayableTransaction(ProcessModelInfo<PlayableDb> ProcessModelInfo, boolean saveArtists, boolean saveStreams) {
        this(ProcessModelInfo);
        mSaveArtists = saveArtists;
        mSaveStreams = saveStreams;
    }

    @Override
    public void processModel(PlayableDb song) {
        DbHelper.savePlayableHelper(song, mSaveArtists, mSaveStreams, false);
    }
}
