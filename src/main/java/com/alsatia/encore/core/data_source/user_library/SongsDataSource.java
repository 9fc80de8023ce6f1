/*
 * Supplies the user's library songs to the shared collection data-source machinery. The base class
 * receives a SongsPersistenceStr store and the sort option. When the base asks for a network
 * update, this class fetches a page from the library songs REST endpoint, sorted by title
 * ascending. It also receives Otto bus events for the PLAYABLE syncer finishing or failing, and
 * hands them to the base class's handling.
 */
package com.alsatia.encore.core.data_source.user_library;

import android.support.annotation.NonNull;

import com.alsatia.android.encoreui.sdk.SdkHelper;
import com.alsatia.android.sdk.core.EncoreSdk;
import com.alsatia.android.sdk.rest.constants.ApiConstants;
import com.alsatia.android.sdk.rest.modules.library.LibSongsApi;
import com.alsatia.android.sdk.rest.pojo.ErrorPojo;
import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.android.sdk.rest.pojo.media.playables.CollectionPlayablePojo;
import com.alsatia.android.sdk.rest.responses.ListItemsResponse;
import com.alsatia.encore.core.bus.events.SyncChangesEv;
import com.alsatia.encore.core.bus.events.SyncerFailureEv;
import com.alsatia.encore.core.sdk.AuthHelper;
import com.alsatia.encore.storage.dbflow.data_sources.CollectionDataSource;
import com.alsatia.encore.storage.dbflow.persistence.SongsPersistenceStr;
import com.alsatia.encore.utils.Logger;
import com.squareup.otto.Subscribe;

import org.jetbrains.annotations.Nullable;

import retrofit.client.Response;

public class SongsDataSource extends CollectionDataSource<PlayablePojo> {

  protected static final String TAG = SongsDataSource.class.getSimpleName();

  private final LibSongsApi mApi;

  public SongsDataSource(EncoreSdk sdk, int sortOption) {
    super(new SongsPersistenceStr(), sortOption);

    mApi = sdk.getRestClient().getLibrary().getSongs();
  }

  @Override
  protected void requestNetworkDatasetUpdate(int offset, int sortOption) {
    // The first request, at offset 0, asks for a single item; every later offset asks for 500. For
    // example, offset 0 gives limit 1 and offset 1 gives limit 500.
    final int limit = (offset == 0 ? 1 : 500);

    Logger.d(TAG, "Requesting dataset starting from offset: " + offset + "; limit: " + limit);

    mApi.get(limit, offset, SdkHelper.Utils.getSortParam("title", ApiConstants.SortOrder.ASCENDING),
        new GetAllItemsListCallback<ListItemsResponse<CollectionPlayablePojo>>(offset) {
          @Override
          public boolean handleAuthFailure(@Nullable ErrorPojo errorPojo, @Nullable Response response, int httpStatusCode) {
            // Auth failures go to AuthHelper, and its boolean result is returned unchanged.
            return AuthHelper.onAuthFailure(errorPojo, response, httpStatusCode);
          }
        });
  }

  @NonNull
  @Override
  public SyncChangesEv.Syncer[] getListOfSyncersToObserve() {
    // Only the PLAYABLE syncer's changes concern this source.
    return new SyncChangesEv.Syncer[] { SyncChangesEv.Syncer.PLAYABLE };
  }

  @Override
  @Subscribe
  public void onSyncerFinished(SyncChangesEv syncChangesEv) {
    super.onSyncerFinished(syncChangesEv);
  }

  @Override
  @Subscribe
  public void onSyncerFailure(SyncerFailureEv syncerFailureEv) {
    super.onSyncerFailure(syncerFailureEv);
  }
}
