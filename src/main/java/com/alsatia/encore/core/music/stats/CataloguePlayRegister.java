/*
 * Records plays of catalogue content for one user, builds each record from the raw play data,
 * stores pending plays under a catalogue-specific key and uploads them through the catalogue
 * registerPlays endpoint.
 */
package com.alsatia.encore.core.music.stats;

import android.support.annotation.Nullable;

import com.alsatia.android.sdk.core.EncoreSdk;
import com.alsatia.android.sdk.rest.constants.SdkConstants;
import com.alsatia.android.sdk.rest.pojo.profiling.PlayInfo;
import com.alsatia.android.sdk.utils.location.EncoreLocation;
import com.alsatia.encore.storage.prefs.SnappyDbWrapper;
import com.alsatia.encore.utils.AppUtils;

import java.util.List;
import java.util.concurrent.ExecutorService;

import org.joda.time.DateTime;

public class CataloguePlayRegister extends AbstractPlayRegister<Void> {

    public CataloguePlayRegister(EncoreSdk sdk, String userId, SnappyDbWrapper snappyDbWrapper,
            ExecutorService asyncExecutor) {

        super(sdk, userId, snappyDbWrapper, asyncExecutor);
    }

    @Override
    protected PlayInfo buildPlayInfo(String playableId, SdkConstants.StreamType streamType,
            @Nullable String sourceId, long timePlayedMs, @Nullable EncoreLocation location) {

        // A missing stream type is reported through AppUtils.throwOrLog; if that call returns, the
        // play is still recorded as AUDIO.
        if (streamType == null) {
            AppUtils.throwOrLog(TAG, "Null stream type received for register play");
            streamType = SdkConstants.StreamType.AUDIO;
        }

        // timePlayedMs is read as epoch milliseconds when the play time is built.
        return new PlayInfo(playableId, streamType, sourceId, new DateTime(timePlayedMs), location);
    }

    @Override
    public String getPersistenceKey(String userId) {
        // The user id fills %1$s, so each user's catalogue plays get their own stored list,
        // separate from the collection key.
        return String.format("prefs_key_catalogue_play_counter_%1$s", userId);
    }

    @Override
    protected void syncToBackendImpl(List<PlayInfo> syncBody,
            PlayRegisterCallback<Void> callback) {

        // The callback clears the sent plays on success and ends the sync in onPostResultCallback.
        mSdk.getRestClient().getCatalogue().getGeneral().registerPlays(syncBody, callback);
    }
}
