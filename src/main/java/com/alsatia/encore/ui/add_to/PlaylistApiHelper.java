/*
 * Wraps the SDK's playlist REST calls (create, add entries, delete entries) and forwards each SDK
 * callback to a typed caller callback. Adding first imports any playables that are not collection
 * items through a CollectionImporter, then sends their collection IDs. The API-call methods do not
 * touch the local database; after a success the caller must invoke onCreatedPlaylist,
 * onAddPlayablesToPlaylistSuccess or onPlayablesRemovedFromPlaylistSuccess. Each of these queues a
 * DBFlow transaction that updates the local tables, posts a SyncChangesEv and schedules a delayed
 * library sync.
 */
package com.alsatia.encore.ui.add_to;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.alsatia.android.sdk.core.EncoreSdk;
import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.android.sdk.rest.pojo.media.playables.CollectionPlayablePojo;
import com.alsatia.android.sdk.rest.pojo.playlists.PlaylistPojo;
import com.alsatia.android.sdk.rest.pojo.utils.EntriesListPojo;
import com.alsatia.android.sdk.rest.requests.CreatePlaylistBody;
import com.alsatia.encore.core.bus.EventBus;
import com.alsatia.encore.core.bus.events.SyncChangesEv;
import com.alsatia.encore.core.data_source.LibraryDataManager;
import com.alsatia.encore.core.sdk.SimpleCallback;
import com.alsatia.encore.storage.dbflow.DbHelper;
import com.alsatia.encore.utils.AppUtils;
import com.alsatia.encore.utils.callbacks.AbsCallback;
import com.alsatia.encore.utils.sdk.FansSdkHelper;
import com.raizlabs.android.dbflow.runtime.DBTransactionInfo;
import com.raizlabs.android.dbflow.runtime.TransactionManager;
import com.raizlabs.android.dbflow.runtime.transaction.BaseTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * This class exists as an API for creating playlists and adding to and removing from them.
 * <p/>
 * Methods take in a callback: {@link AddToPlaylistCallback},
 * {@link CreatePlaylistCallback} and {@link RemoveFromPlaylistCallback}.
 */
public class PlaylistApiHelper
{
   private static final String TAG = PlaylistApiHelper.class.getSimpleName();

   /**
    * One importer per helper instance, reused by every add call made through it.
    */
   CollectionImporter mCollectionImporter = new CollectionImporter();

   // ////////////////////////////////////////////////////////////
   // Public API

   public void addToPlaylist(PlayablePojo playable, final PlaylistPojo playlist, AddToPlaylistCallback cb)
   {
      // Wraps the single playable in a one-element list so both overloads share one code path.
      addToPlaylist(AppUtils.getSingleItemList(playable), playlist, cb);
   }

   public void addToPlaylist(final List<PlayablePojo> playables, final PlaylistPojo playlist, final AddToPlaylistCallback cb)
   {
      // If not a collection item, import them
      if(!FansSdkHelper.AlsatiaMedia.areCollectionItems(playables))
      {
         mCollectionImporter.importPlayables(playables, new CollectionImporter.ImportCallback()
         {
            @Override public void onSuccess(List<CollectionPlayablePojo> playables)
            {
               // The imported list is copied into a List<PlayablePojo> because Java generics are
               // invariant, and these imported items, not the caller's originals, are what
               // cb.onSuccess later receives.
               addToPlaylistApiCall(new ArrayList<PlayablePojo>(playables), playlist, cb);
            }

            @Override public void onFailure()
            {
               // An import failure replays the same pre, failure, post sequence that an API
               // failure produces, so callers handle both failures identically.
               cb.onPreResultCallback();
               cb.onFailure();
               cb.onPostResultCallback();
            }
         });
      }
      else
         addToPlaylistApiCall(playables, playlist, cb);
   }

   public void createNewPlaylist(final String playlistName, CreatePlaylistCallback cb)
   {
      createNewPlaylistApiCall(playlistName, cb);
   }

   public void removeFromPlaylist(PlayablePojo playable, PlaylistPojo playlist, RemoveFromPlaylistCallback cb)
   {
      removeFromPlaylist(AppUtils.getSingleItemList(playable), playlist, cb);
   }

   public void removeFromPlaylist(List<PlayablePojo> playables, PlaylistPojo playlist, RemoveFromPlaylistCallback cb)
   {
      removeFromPlaylistApiCall(playables, playlist, cb);
   }

   /**
    * After creating a playlist, create new table entries
    *
    * @param notifyDatasetChanges Shall we send a sync-changes event
    */
   public void onCreatedPlaylist(final PlaylistPojo playlist, @Nullable final List<PlayablePojo> playlistPlayables, final boolean notifyDatasetChanges)
   {
      // The transaction is only queued, so this method returns before the database write and the
      // events happen.
      TransactionManager.getInstance().addTransaction(
            new BaseTransaction<Object>(
                  DBTransactionInfo.create("createNewPlaylistAndAddPlayables", BaseTransaction.PRIORITY_UI))
            {
               @Override public Object onExecute()
               {
                  DbHelper.createNewPlaylistAndAssociatePlayables(playlist, playlistPlayables);
                  // The event reports one change, the single new playlist, and is posted only if
                  // requested; the delayed sync is scheduled in either case.
                  if(notifyDatasetChanges)
                     EventBus.get().postOnMainThread(new SyncChangesEv(SyncChangesEv.Syncer.PLAYLIST, 1));
                  LibraryDataManager.get().syncChangesDelayed();
                  return null;
               }
            }
      );
   }

   public void onAddPlayablesToPlaylistSuccess(final List<PlayablePojo> playables, final PlaylistPojo playlist)
   {
      TransactionManager.getInstance().addTransaction(new BaseTransaction<Object>(DBTransactionInfo.create("addPlayablesToPlaylist", BaseTransaction.PRIORITY_UI))
      {
         @Override public Object onExecute()
         {
            DbHelper.associatePlayablesToPlaylist(playables, playlist, true);
            // The change count is the number of playables, for example 3 for a three-item list.
            EventBus.get().postOnMainThread(new SyncChangesEv(SyncChangesEv.Syncer.PLAYLIST, playables.size()));
            LibraryDataManager.get().syncChangesDelayed();
            return null;
         }
      });
   }

   public void onPlayablesRemovedFromPlaylistSuccess(final PlayablePojo playable, final PlaylistPojo playlist)
   {
      TransactionManager.getInstance().addTransaction(
            new BaseTransaction<Object>(
                  DBTransactionInfo.create("removePlayableFromPlaylist", BaseTransaction.PRIORITY_UI))
            {
               @Override public Object onExecute()
               {
                  // Handles a single playable, so the event below reports a count of 1.
                  DbHelper.deletePlayablePlaylistAssociation(playable, playlist, true);

                  EventBus.get().postOnMainThread(new SyncChangesEv(SyncChangesEv.Syncer.PLAYLIST, 1));
                  LibraryDataManager.get().syncChangesDelayed();

                  return null;
               }
            }
      );
   }

   //////////////////////////////////////////////////////////////
   // Callbacks

   public static abstract class AddToPlaylistCallback extends AbsCallback<List<PlayablePojo>>
   {
   }

   /**
    * These callback types only fix the payload type of AbsCallback, PlaylistPojo here and a
    * playable list for the other two.
    */
   public static abstract class CreatePlaylistCallback extends AbsCallback<PlaylistPojo>
   {
   }

   public static abstract class RemoveFromPlaylistCallback extends AbsCallback<List<PlayablePojo>>
   {
   }

   //////////////////////////////////////////////////////////////
   // Methods that go to API

   private void addToPlaylistApiCall(final List<PlayablePojo> playables, PlaylistPojo playlist, final AddToPlaylistCallback cb)
   {
      // The server returns no body (Void), so onSuccess hands back the same list that was sent,
      // and the playlist is addressed by its collection ID.
      EncoreSdk.get().getRestClient().getLibrary()
            .getPlaylists()
            .addEntries(FansSdkHelper.Playlist.getCollectionId(playlist), getEntriesListHelper(playables), new SimpleCallback<Void>()
            {
               @Override public void onPreResultCallback()
               {
                  cb.onPreResultCallback();
               }

               @Override public void onPostResultCallback()
               {
                  cb.onPostResultCallback();
               }

               @Override public void onSuccess(Void data)
               {
                  cb.onSuccess(playables);
               }

               @Override public void onFailure()
               {
                  cb.onFailure();
               }
            });
   }

   private void createNewPlaylistApiCall(final String playlistName, final CreatePlaylistCallback cb)
   {
      // Unlike the add and remove calls, onSuccess here forwards the server's PlaylistPojo, which
      // is the object the caller then records locally.
      EncoreSdk.get().getRestClient().getLibrary()
            .getPlaylists()
            .create(new CreatePlaylistBody(playlistName), new SimpleCallback<PlaylistPojo>()
            {
               @Override public void onPreResultCallback()
               {
                  cb.onPreResultCallback();
               }

               @Override public void onPostResultCallback()
               {
                  cb.onPostResultCallback();
               }

               @Override public void onSuccess(PlaylistPojo data)
               {
                  cb.onSuccess(data);
               }

               @Override public void onFailure()
               {
                  cb.onFailure();
               }
            });
   }

   private void removeFromPlaylistApiCall(final List<PlayablePojo> playables, PlaylistPojo playlist, final RemoveFromPlaylistCallback cb)
   {
      // Same shape as the add call: entries by collection ID, no response body, and the sent list
      // passed back on success.
      EncoreSdk.get().getRestClient()
            .getLibrary()
            .getPlaylists()
            .deleteEntries(FansSdkHelper.Playlist.getCollectionId(playlist), getEntriesListHelper(playables), new SimpleCallback<Void>()
            {
               @Override public void onPreResultCallback()
               {
                  cb.onPreResultCallback();
               }

               @Override public void onPostResultCallback()
               {
                  cb.onPostResultCallback();
               }

               @Override public void onSuccess(Void data)
               {
                  cb.onSuccess(playables);
               }

               @Override public void onFailure()
               {
                  cb.onFailure();
               }
            });
   }

   // ////////////////////////////////////////////////////////////
   // Helpers

   private EntriesListPojo getEntriesListHelper(@NonNull List<PlayablePojo> playables)
   {
      // IDs keep the list order, for example two playables give a two-element array; an empty list
      // gives an empty array.
      String[] ids = new String[playables.size()];
      for(int i = 0; i < playables.size(); i++)
      {
         ids[i] = FansSdkHelper.AlsatiaMedia.getCollectionId(playables.get(i));
      }
      return new EntriesListPojo(ids);
   }

}
