/*
 * Lists the songs of one artist in the user's library, cached through a persistence strategy built
 * for that artist. Network pages of 500 songs are requested by the artist's collection id, always
 * sorted by title ascending. PLAYABLE syncer results drive refreshes through the inherited
 * handlers, re-declared so Otto delivers them.
 */
package com.alsatia.encore.core.data_source.user_library;

import android.support.annotation.NonNull;

import com.alsatia.android.encoreui.sdk.SdkHelper;
import com.alsatia.android.sdk.core.EncoreSdk;
import com.alsatia.android.sdk.rest.constants.ApiConstants;
import com.alsatia.android.sdk.rest.modules.library.LibArtistsApi;
import com.alsatia.android.sdk.rest.pojo.ArtistPojo;
import com.alsatia.android.sdk.rest.pojo.ErrorPojo;
import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.android.sdk.rest.pojo.media.playables.CollectionPlayablePojo;
import com.alsatia.android.sdk.rest.responses.ListItemsResponse;
import com.alsatia.encore.core.bus.events.SyncChangesEv;
import com.alsatia.encore.core.bus.events.SyncerFailureEv;
import com.alsatia.encore.core.sdk.AuthHelper;
import com.alsatia.encore.storage.dbflow.data_sources.CollectionDataSource;
import com.alsatia.encore.storage.dbflow.persistence.ArtistSongsPersistenceStr;
import com.alsatia.encore.utils.Logger;
import com.alsatia.encore.utils.sdk.FansSdkHelper;
import com.squareup.otto.Subscribe;

import org.jetbrains.annotations.Nullable;

import retrofit.client.Response;

public class ArtistSongsDataSource extends CollectionDataSource<PlayablePojo> {

    protected static final String TAG = ArtistSongsDataSource.class.getSimpleName();

    private final LibArtistsApi mApi;
    /**
     * Artist whose songs are listed. The same object is given to the persistence strategy, so
     * cache and requests agree on the artist.
     */
    private final ArtistPojo mArtist;

    /**
     * sortOptions goes only to the base class and does not change the network sort used below.
     */
    public ArtistSongsDataSource(EncoreSdk sdk, ArtistPojo artist, int sortOptions) {
        super(new ArtistSongsPersistenceStr(artist), sortOptions);

        mArtist = artist;
        mApi = sdk.getRestClient().getLibrary().getArtists();
    }

    @Override
    protected void requestNetworkDatasetUpdate(int offset, int sortOption) {
        Logger.d(TAG, "Requesting dataset starting from offset: " + offset);

        // Requests 500 songs from offset with a fixed title-ascending sort, whatever sortOption
        // says. For example, offset 0 asks for the first 500 titles in alphabetical order. The
        // callback gets the same offset.
        mApi.getSongs(
                FansSdkHelper.AlsatiaMedia.getCollectionId(mArtist),
                500,
                offset,
                SdkHelper.Utils.getSortParam("title", ApiConstants.SortOrder.ASCENDING),
                new GetAllItemsListCallback<ListItemsResponse<CollectionPlayablePojo>>(offset) {
                    @Override
                    public boolean handleAuthFailure(@Nullable ErrorPojo errorPojo, @Nullable Response response, int retrofitErrorKind) {
                        // Auth errors are delegated to AuthHelper, and its result is returned
                        // unchanged.
                        return AuthHelper.onAuthFailure(errorPojo, response, retrofitErrorKind);
                    }
                }
        );
    }


    @Override
    public
    @NonNull
    SyncChangesEv.Syncer[] getListOfSyncersToObserve() {
        // Only PLAYABLE syncer results concern this list.
        return new SyncChangesEv.Syncer[]{
                SyncChangesEv.Syncer.PLAYABLE,
        };
    }

    /**
     * Otto registers only methods annotated on the concrete class, so this pass-through override
     * is what subscribes the inherited logic.
     */
    @Override
    @Subscribe
    public void onSyncerFinished(SyncChangesEv event) {
        super.onSyncerFinished(event);
    }

    /**
     * Same pass-through for failures; without it failure events would not reach this source.
     */
    @Override
    @Subscribe
    public void onSyncerFailure(SyncerFailureEv event) {
        super.onSyncerFailure(event);
    }
}
