/*
 * Adds playables and albums to the user's collection and removes playables from it through the
 * library REST API, keeping the local collection cache in step. The public import and remove
 * methods first refresh the items from the cache, then derive ids and a numeric media type.
 * ApiHelper.call receives the per-type request limit, the items and a Requester: its run does the
 * REST call and the cache update, and its other hooks forward to the caller's callback. The two
 * success helpers are separate entry points that write the database in a DBFlow transaction and
 * then request a sync.
 */
package com.alsatia.encore.ui.add_to;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alsatia.android.encoreui.sdk.SdkHelper;
import com.alsatia.android.sdk.core.EncoreSdk;
import com.alsatia.android.sdk.rest.pojo.AlbumPojo;
import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.android.sdk.rest.pojo.SharedPlayableInfo;
import com.alsatia.android.sdk.rest.pojo.media.AlsatiaMedia;
import com.alsatia.android.sdk.rest.pojo.media.playables.CollectionPlayablePojo;
import com.alsatia.android.sdk.rest.pojo.utils.IdsListPojo;
import com.alsatia.android.sdk.rest.requests.ImportBody;
import com.alsatia.android.sdk.rest.responses.SimpleEncoreResponse;
import com.alsatia.encore.R;
import com.alsatia.encore.core.bus.EventBus;
import com.alsatia.encore.core.bus.events.SyncChangesEv;
import com.alsatia.encore.core.data_source.CollectionCacheHelper;
import com.alsatia.encore.core.data_source.CollectionLocalHelper;
import com.alsatia.encore.core.data_source.LibraryDataManager;
import com.alsatia.encore.core.data_source.SyncManager;
import com.alsatia.encore.core.sdk.ApiHelper;
import com.alsatia.encore.storage.dbflow.DbHelper;
import com.alsatia.encore.storage.dbflow.models.PlayableDb;
import com.alsatia.encore.ui.adapters.pojo.media.FansAlbumPojo;
import com.alsatia.encore.ui.views.EncoreDialogActivity;
import com.alsatia.encore.utils.AppUtils;
import com.alsatia.encore.utils.Logger;
import com.alsatia.encore.utils.callbacks.AbsCallback;
import com.alsatia.encore.utils.sdk.FansSdkHelper;
import com.alsatia.encore.utils.stats.StatsMgr;
import com.raizlabs.android.dbflow.runtime.DBTransactionInfo;
import com.raizlabs.android.dbflow.runtime.TransactionManager;
import com.raizlabs.android.dbflow.runtime.transaction.BaseTransaction;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit.RetrofitError;

public class CollectionImporter {
    private static final String TAG = CollectionImporter.class.getSimpleName();

    /**
     * Limits handed out by getLimitPerRequest: types 0 and 2 (playables) use 250, type 1 (albums)
     * uses 1.
     */
    private static final int PLAYABLES_LIMIT_PER_REQUEST = 250;
    private static final int ALBUMS_LIMIT_PER_REQUEST = 1;

    /**
     * The single-item forms wrap the item in a one-element list and share the list path.
     */
    public void importPlayable(PlayablePojo playable, ImportCallback cb) {
        importPlayables(AppUtils.getSingleItemList(playable), cb);
    }

    public void importPlayables(List<PlayablePojo> playables, ImportCallback cb) {
        // The cache refresh comes first so the ids read while building the body come from the
        // updated items; an empty list gives a null body, which importInternal handles.
        updateFromCache(playables);

        importInternal(getPlayableBodyHelper(playables, true), cb);
    }

    public void importAlbum(final AlbumPojo album, ImportCallback cb) {
        importAlbums(AppUtils.getSingleItemList(album), cb);
    }

    public void importAlbums(List<AlbumPojo> albums, ImportCallback cb) {
        updateFromCache(albums);

        // Albums are always sent as type 1, so the limit passed to ApiHelper is 1.
        importInternal(getAlbumBodyHelper(albums, true), cb);
    }

    public void removePlayable(PlayablePojo playable, RemoveCallback cb) {
        removePlayables(AppUtils.getSingleItemList(playable), cb);
    }

    public void removePlayables(List<PlayablePojo> playables, RemoveCallback cb) {
        updateFromCache(playables);

        // The type comes from the first playable alone; removal sends collection ids, not Alsatia
        // ids.
        removePlayablesInternal(getTypeHelper(new ArrayList<AlsatiaMedia>(playables)), playables, cb);
    }

    /**
     * The album argument is not read; only the given playables are removed, and album cache
     * entries are refreshed afterwards in onRemovedItems.
     */
    public void removeAlbum(AlbumPojo album, List<PlayablePojo> playables, RemoveCallback cb) {
        removePlayables(playables, cb);
    }

    public void onImportPlayablesSuccessHelper(final ArrayList<PlayablePojo> playables) {
        // Queued on DBFlow's transaction manager at UI priority, so this method returns before
        // anything is written.
        DBTransactionInfo info = DBTransactionInfo.create("addPlayablesToCollection", BaseTransaction.PRIORITY_UI);
        TransactionManager.getInstance().addTransaction(new BaseTransaction<Object>(info) {
            @Override
            public Object onExecute() {
                // All saves run inside one exclusive transaction on EncoreDB, so the sync, event
                // and hydration request below start only after every playable is saved.
                DbHelper.transactExclusive("EncoreDB", new Runnable() {
                    @Override
                    public void run() {
                        for (PlayablePojo playable : playables) {
                            DbHelper.savePlayableHelper(new PlayableDb(playable), true, true, false);
                        }
                    }
                });

                LibraryDataManager.get().syncChangesDelayed();
                // Posted on the main thread with the count of playables passed in, so listeners
                // react after the rows exist.
                EventBus.get().postOnMainThread(new SyncChangesEv(SyncChangesEv.Syncer.PLAYABLE, playables.size()));
                SyncManager.getInstance().requestAvailabilityHydrate(true);

                return null;
            }
        });
    }

    public void onRemovePlayablesSuccessHelper(final List<String> collectionPlayableIds) {
        DBTransactionInfo info = DBTransactionInfo.create("removePlayablesFromCollection", BaseTransaction.PRIORITY_UI);
        TransactionManager.getInstance().addTransaction(new BaseTransaction<Object>(info) {
            @Override
            public Object onExecute() {

                // Local rows are deleted before the change event and the delayed sync, so
                // listeners see the state after deletion.
                CollectionLocalHelper.deletePlayablesHelper(collectionPlayableIds);

                EventBus.get().postOnMainThread(new SyncChangesEv(SyncChangesEv.Syncer.PLAYABLE, collectionPlayableIds.size()));

                LibraryDataManager.get().syncChangesDelayed();

                return null;
            }
        });
    }

    public void requestConfirmRemoveHelper(Activity activity, SharedPlayableInfo item, int requestCode) {
        // Opens a confirm/cancel dialog naming the item's display title; the answer returns to the
        // activity's onActivityResult under requestCode, and nothing is removed here.
        final Intent intent = new Intent(activity, EncoreDialogActivity.class)
                .putExtra(EncoreDialogActivity.EXTRA_KEY_DIALOG_TYPE,
                        EncoreDialogActivity.DialogType.CONFIRM_CANCEL.name())
                .putExtra(EncoreDialogActivity.EXTRA_KEY_MESSAGE,
                        activity.getString(R.string.fans_collection_deport_warning_title))
                .putExtra(EncoreDialogActivity.EXTRA_KEY_SUB_MESSAGE,
                        activity.getString(R.string.fans_collection_deport_warning_single_subtitle,
                                SdkHelper.SharedPlayableAlbumInfo.getDisplayTitle(item)));
        activity.startActivityForResult(intent, requestCode);
    }

    private void importInternal(final ImportBody body, ImportCallback cb) {
        // A null body means there are no items: the callback gets pre, then success with an empty
        // list, then post, with no network call.
        if (body == null) {
            cb.onPreResultCallback();
            cb.onSuccess(new ArrayList<CollectionPlayablePojo>());
            cb.onPostResultCallback();
            return;
        }
        // The limit follows the body's type and the requester is bound to that same type, so every
        // request it sends uses it.
        ApiHelper.call(
                getLimitPerRequest(body.getInternalType()),
                body.getIds(),
                getMediaImportRequester(body.getInternalType(), cb),
                true);
    }

    private void removePlayablesInternal(int type, List<PlayablePojo> items, RemoveCallback cb) {
        // Unlike import, the raw playables are passed; the requester turns the list it receives
        // into collection ids itself, so the response can be matched back to these objects.
        ApiHelper.call(getLimitPerRequest(type),
                items,
                getPlayableRemoveRequester(cb),
                true);
    }

    /**
     * Imports are keyed by Alsatia id and removals by collection id. The output list keeps input
     * order and size, one id per item.
     */
    private List<String> getIdsHelper(List<? extends AlsatiaMedia> items, boolean isImport) {
        List<String> ids = new ArrayList<>(items.size());
        for (AlsatiaMedia item : items) {
            if (isImport) {
                ids.add(FansSdkHelper.AlsatiaMedia.getAlsatiaIdHelper(item));
            } else {
                ids.add(FansSdkHelper.AlsatiaMedia.getCollectionId(item));
            }
        }

        return ids;
    }

    // import types: 0 = playable, 1 = album, 2 = social playable
    private int getTypeHelper(List<AlsatiaMedia> items) {
        // Null or empty input falls back to 0, the plain playable type.
        if (items == null || items.size() <= 0) {
            return 0;
        }

        // Only the first item decides the type, so a list mixing social and plain playables is
        // sent under the first one's type.
        AlsatiaMedia item = items.get(0);
        if (item instanceof AlbumPojo) {
            return 1;
        } else if (item instanceof PlayablePojo) {
            if (FansSdkHelper.AlsatiaMedia.isSocialItem(item)) {
                return 2;
            } else {
                return 0;
            }
        } else {
            // Any media that is neither an album nor a playable throws.
            throw new RuntimeException("Unknown media type to import/remove from collection");
        }
    }

    private ImportBody getPlayableBodyHelper(List<PlayablePojo> playables, boolean isImport) {
        // Returns null for a null or empty list, which importInternal treats as nothing to import.
        return (playables != null && playables.size() > 0) ?
                new ImportBody(getTypeHelper(new ArrayList<AlsatiaMedia>(playables)), getIdsHelper(playables, isImport)) : null;
    }

    private ImportBody getAlbumBodyHelper(List<AlbumPojo> albums, boolean isImport) {
        return (albums != null && albums.size() > 0) ?
                new ImportBody(1, getIdsHelper(albums, isImport)) : null;
    }

    private <T extends AlsatiaMedia> List<T> updateFromCache(List<T> items) {
        // When LibraryDataManager is not initialised there is no cache and the items are returned
        // as passed.
        CollectionCacheHelper cacheHelper = getCollectionCache();
        if (cacheHelper != null) {
            cacheHelper.updateItems(items);
        }
        return items;
    }

    private int getLimitPerRequest(int type) {
        // Types outside 0, 1 and 2 throw; getTypeHelper and getAlbumBodyHelper only produce those
        // three.
        switch (type) {
            case 0:
            case 2:
                return PLAYABLES_LIMIT_PER_REQUEST;
            case 1:
                return ALBUMS_LIMIT_PER_REQUEST;
            default:
                throw new RuntimeException("unknown import type: " + type);
        }
    }

    private ApiHelper.Requester<String, ?> getMediaImportRequester(final int type, final ImportCallback cb) {
        return new ApiHelper.Requester<String, CollectionPlayablePojo>() {
            @Override
            public List<CollectionPlayablePojo> run(List<String> items) throws ApiHelper.OperationFailedException {
                try {
                    // Sends the received ids as one import request of the bound type; a non-OK
                    // response or a Retrofit error becomes an OperationFailedException carrying
                    // the response text or the formatted error.
                    SimpleEncoreResponse<List<CollectionPlayablePojo>> response = EncoreSdk.get().getRestClient().getLibrary().getGeneral()
                            .importItems(new ImportBody(type, items));
                    if (response.wasOk()) {
                        List<CollectionPlayablePojo> playables = response.getData();
                        // The cache is updated inside run for every OK response, before onFinished
                        // or onFailed is reached.
                        onImportedItems(playables);
                        return playables;
                    } else {
                        throw new ApiHelper.OperationFailedException(response.getResponseString());
                    }
                } catch (RetrofitError rE) {
                    throw new ApiHelper.OperationFailedException(AppUtils.prettyRetrofitError(rE));
                }
            }

            @Override
            public void onFinished(@NonNull List<CollectionPlayablePojo> response) {
                // The add-to-collection stat is recorded once per completed call, not per item.
                StatsMgr.get().registerAddToCollection();
                cb.onSuccess(response);
            }

            @Override
            public void onFailed(@NonNull List<CollectionPlayablePojo> partialResponse, Exception e) {
                // A failure that still imported something counts as an add for stats, but the
                // callback gets onFailure without the partial list.
                if (partialResponse.size() > 0) {
                    StatsMgr.get().registerAddToCollection();
                }
                cb.onFailure();
            }

            @Override
            public void onPreResultCallback() {
                cb.onPreResultCallback();
            }

            @Override
            public void onPostResultCallback() {
                cb.onPostResultCallback();
            }
        };
    }

    private ApiHelper.Requester<PlayablePojo, ?> getPlayableRemoveRequester(final RemoveCallback cb) {
        return new ApiHelper.Requester<PlayablePojo, String>() {
            @Override
            public List<String> run(List<PlayablePojo> items) throws ApiHelper.OperationFailedException {
                try {
                    // Removal uses the songs endpoint with collection ids; the returned ids are
                    // matched back to the requested playables in onRemovedItems.
                    SimpleEncoreResponse<List<String>> response = EncoreSdk.get().getRestClient().getLibrary().getSongs()
                            .remove(new IdsListPojo(getIdsHelper(items, false)));
                    if (response.wasOk()) {
                        List<String> playableIds = response.getData();
                        onRemovedItems(items, playableIds);
                        return playableIds;
                    } else {
                        throw new ApiHelper.OperationFailedException(response.getResponseString());
                    }
                } catch (RetrofitError rE) {
                    throw new ApiHelper.OperationFailedException(AppUtils.prettyRetrofitError(rE));
                }
            }

            @Override
            public void onFinished(@NonNull List<String> response) {
                cb.onSuccess(response);
            }

            @Override
            public void onFailed(@NonNull List<String> partialResponse, Exception e) {
                // Partial results are dropped here; the caller only learns that the removal
                // failed.
                cb.onFailure();
            }

            @Override
            public void onPreResultCallback() {
                cb.onPreResultCallback();
            }

            @Override
            public void onPostResultCallback() {
                cb.onPostResultCallback();
            }
        };
    }

    private CollectionCacheHelper getCollectionCache() {
        // Null when LibraryDataManager is not initialised; every cache step in this class checks
        // for that.
        return LibraryDataManager.isInit() ? LibraryDataManager.get().getCacheHelper() : null;
    }

    @NonNull
    private List<PlayablePojo> getRemovedItemsHelper(List<PlayablePojo> requestedItems, List<String> playableIds) {
        List<PlayablePojo> removed = new ArrayList<>();
        // The outer loop over returned ids keeps their order; each id takes the first requested
        // playable with that collection id, and ids with no match are skipped. Example: requested
        // A (c1) and B (c2) with [c2] returned gives [B].
        for (String collectionId : playableIds) {
            for (PlayablePojo playable : requestedItems) {
                if (collectionId.equals(FansSdkHelper.AlsatiaMedia.getCollectionId(playable))) {
                    removed.add(playable);
                    break;
                }
            }
        }
        return removed;
    }

    @NonNull
    private List<FansAlbumPojo> buildAlbumsList(List<? extends PlayablePojo> playables) {
        // The HashSet removes duplicates, so tracks of one album yield one entry per equal
        // FansAlbumPojo; null playables and null albums are skipped, and the output order is not
        // defined.
        Set<FansAlbumPojo> albums = new HashSet<>();
        for (PlayablePojo playable : playables) {
            if (playable != null) {
                FansAlbumPojo album = FansSdkHelper.Playable.getNormalizedFansAlbum(playable);
                if (album != null) {
                    albums.add(album);
                }
            }
        }
        return new ArrayList<>(albums);
    }

    private void onImportedItems(List<CollectionPlayablePojo> playables) {
        CollectionCacheHelper helper = getCollectionCache();
        if (helper != null && playables != null) {
            // Album cache ids are updated from the imported playables' albums before the playables
            // themselves reach the cache.
            List<FansAlbumPojo> albums = buildAlbumsList(playables);
            helper.updateCacheIdsForItems(albums);
            helper.onImportedItems(playables);
        }
    }

    private void onRemovedItems(List<PlayablePojo> playables, List<String> removedIds) {
        CollectionCacheHelper helper = getCollectionCache();
        if (helper != null) {
            // Only playables whose collection ids came back count as removed; each of their albums
            // is then fetched again by collection id, one request per album.
            List<PlayablePojo> removedPlayables = getRemovedItemsHelper(playables, removedIds);
            List<FansAlbumPojo> albums = buildAlbumsList(removedPlayables);
            List<AlbumPojo> hydratedAlbums = new ArrayList<>(albums.size());
            for (AlbumPojo album : albums) {
                String collectionId = FansSdkHelper.AlsatiaMedia.getCollectionId(album);
                // An album without a collection id cannot be fetched, so it is logged and left out
                // of the update.
                if (TextUtils.isEmpty(collectionId)) {
                    Logger.w(TAG, "Album without collection id received after playable removal from collection? " + album);
                    continue;
                }
                try {
                    SimpleEncoreResponse<AlbumPojo> response = EncoreSdk.get().getRestClient()
                            .getLibrary().getAlbums().get(collectionId);
                    // A non-OK response drops the album without logging.
                    if (response.wasOk()) {
                        hydratedAlbums.add(response.getData());
                    }
                } catch (RetrofitError error) {
                    retrofit.client.Response originalResponse = error.getResponse();
                    if (originalResponse != null && originalResponse.getStatus() == HttpURLConnection.HTTP_NOT_FOUND) {
                        // album no longer in the collection: drop its collection info
                        hydratedAlbums.add((AlbumPojo) FansSdkHelper.AlsatiaMedia.eraseCollectionInfo(album));
                        continue;
                    }
                    // Any other error goes to throwOrLog and the album is left out of the update.
                    AppUtils.throwOrLog(TAG, "hydrate album error: " + AppUtils.prettyRetrofitError(error) + "\n" +
                            "Album: " + album);
                }
            }
            // Album ids are refreshed before the removed playables reach the cache.
            helper.updateCacheIdsForItems(hydratedAlbums);
            helper.onRemovedItems(removedPlayables);
        }
    }

    /**
     * Import callbacks receive the collection playables returned by the server; remove callbacks
     * receive the returned collection ids.
     */
    public static abstract class ImportCallback extends AbsCallback<List<CollectionPlayablePojo>> {
    }

    public static abstract class RemoveCallback extends AbsCallback<List<String>> {
    }
}
