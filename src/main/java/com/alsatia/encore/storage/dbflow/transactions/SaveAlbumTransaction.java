/*
 * Saves each AlbumDb that DBFlow hands to processModel by calling DbHelper.saveAlbumHelper, and
 * passes along whether the album's artists should be saved too.
 */
package com.alsatia.encore.storage.dbflow.transactions;

import com.alsatia.encore.storage.dbflow.DbHelper;
import com.alsatia.encore.storage.dbflow.models.AlbumDb;
import com.raizlabs.android.dbflow.runtime.transaction.process.ProcessModelInfo;
import com.raizlabs.android.dbflow.runtime.transaction.process.ProcessModelTransaction;

public class SaveAlbumTransaction extends ProcessModelTransaction<AlbumDb> {
    /**
     * Defaults to true, so the one-argument constructor also saves artists.
     */
    boolean mSaveArtists = true;

    public SaveAlbumTransaction(ProcessModelInfo<AlbumDb> ProcessModelInfo) {
        super(ProcessModelInfo);
    }

    public SaveAlbumTransaction(ProcessModelInfo<AlbumDb> ProcessModelInfo, boolean saveArtists) {
        this(ProcessModelInfo);
        mSaveArtists = saveArtists;
    }

    @Override
    public void processModel(AlbumDb album) {
        // The last argument is false for every album processed here.
        DbHelper.saveAlbumHelper(album, mSaveArtists, false);
    }
}
