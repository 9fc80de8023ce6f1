/*
 * Deletes playables from the local database by id, then removes any artists or albums left with no
 * playables. The deletions, the offline removal through PersistenceManager and the final cleanup
 * all run inside one exclusive transaction. Because of this, artists and albums are checked only
 * after every requested playable is gone. The public entry points take either REST pojos, which
 * are converted to database ids, or the ids directly.
 */
package com.alsatia.encore.core.data_source;

import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.android.sdk.rest.pojo.media.AlsatiaMedia;
import com.alsatia.encore.core.persistence.PersistenceManager;
import com.alsatia.encore.storage.dbflow.DbHelper;
import com.alsatia.encore.storage.dbflow.models.AlbumDb;
import com.alsatia.encore.storage.dbflow.models.PlayableArtistsDb;
import com.alsatia.encore.storage.dbflow.models.PlayableDb;
import com.alsatia.encore.utils.AppUtils;
import com.alsatia.encore.utils.Logger;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.language.Select;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class CollectionLocalHelper {

    private static final String TAG = CollectionLocalHelper.class.getSimpleName();
    private static final boolean LOCAL_COLLECTION_DEBUG = true;

    public static void deletePlayableHelper(PlayablePojo pojo) {
        deletePlayablesHelper(AppUtils.getSingleItemList(DbHelper.getDbIdHelper(pojo)));
    }

    public static void deletePlayableHelper(List<PlayablePojo> toDelete) {
        deletePlayablesHelper(getDbIdsHelper(toDelete));
    }

    public static void deletePlayablesHelper(final List<String> playableIds) {
        // A null or empty id list does nothing and opens no transaction.
        if(playableIds != null && !playableIds.isEmpty()){
            //artists and albums of deleted playables are checked afterwards and deleted if left without playables
            final Set<String> potentiallyRemovedArtists = new LinkedHashSet<>();
            final Set<String> potentiallyRemovedAlbums = new LinkedHashSet<>();

            Logger.d(TAG, "Deleting " + playableIds.size() + " playables from collection");

            DbHelper.transactExclusive("EncoreDB", new Runnable() {
                @Override
                public void run() {
                    PlayableDb playableDb;
                    for(String playableId : playableIds){
                        playableDb = DbHelper.getPlayableById(playableId);
                        // Ids with no stored playable are skipped.
                        if(playableDb != null){
                            // The artists and album are read before the delete, while the
                            // playable's links still exist.
                            markPlayableArtistsAndAlbumAsPotentiallyRemoved(playableDb);
                            DbHelper.deletePlayableHelper(playableId, false);
                            PersistenceManager.getInstance().removeFromOffline(playableDb);
                        }
                    }

                    // This runs after the loop. If songs A and B are the only songs by artist X,
                    // deleting both removes X once; a check after A alone would still find B and
                    // keep X.
                    cleanupLingeringAlbumsArtists(potentiallyRemovedArtists, potentiallyRemovedAlbums);
                }

                private void markPlayableArtistsAndAlbumAsPotentiallyRemoved(PlayableDb playableDb) {
                    potentiallyRemovedArtists.addAll(DbHelper.getPlayableArtistsIds(playableDb));
                    AlbumDb album = playableDb.getAlbum();
                    if (album != null) {
                        potentiallyRemovedAlbums.add(DbHelper.getDbIdHelper(album));
                    }
                }
            });
        }
    }

    private static void cleanupLingeringAlbumsArtists(final Set<String> artists, final Set<String> albums){
        long count;
        for (String artistId : artists) {
            // An artist is kept while any playable-artist link row still names it.
            count = Select.count(PlayableArtistsDb.class, Condition.column("artistId").is(artistId));
            if (count == 0) {
                Logger.d(TAG, "Deleting lingering artist w/id: " + artistId);
                DbHelper.deleteArtistHelper(artistId, false);
            }
        }

        for (String dbId : albums) {
            // An album is kept while any playable row still refers to it.
            count = Select.count(PlayableDb.class, Condition.column("albumId").is(dbId));
            if (count == 0) {
                Logger.d(TAG, "Deleting lingering album w/id: " + dbId);
                DbHelper.deleteAlbumHelper(dbId, false);
            }
        }
    }

    private static List<String> getDbIdsHelper(List<? extends AlsatiaMedia> pojos) {
        // Produces one database id per pojo, in input order.
        List<String> ids = new ArrayList<>(pojos.size());
        for (AlsatiaMedia pojo : pojos) {
            ids.add(DbHelper.getDbIdHelper(pojo));
        }
        return ids;
    }

}
