/*
 * Records social video plays without stream type or tag, persists them under a per-user key, and
 * sends batches through the SDK's social videos endpoint, using the callback supplied by
 * AbstractPlayRegister.
 */
package com.alsatia.encore.core.music.stats;

import android.support.annotation.Nullable;

import com.alsatia.android.sdk.core.EncoreSdk;
import com.alsatia.android.sdk.rest.constants.SdkConstants;
import com.alsatia.android.sdk.rest.pojo.profiling.PlayInfo;
import com.alsatia.android.sdk.rest.pojo.social.post.VideoSocialPostPojo;
import com.alsatia.android.sdk.utils.location.EncoreLocation;
import com.alsatia.encore.storage.prefs.SnappyDbWrapper;

import java.util.List;
import java.util.concurrent.ExecutorService;

import org.joda.time.DateTime;

public class SocialPlayRegister extends AbstractPlayRegister<List<VideoSocialPostPojo>> {

    public SocialPlayRegister(EncoreSdk sdk, String userId,
                              SnappyDbWrapper snappyDbWrapper,
                              ExecutorService asyncExecutor) {
        super(sdk, userId, snappyDbWrapper, asyncExecutor);
    }

    @Override
    protected PlayInfo buildPlayInfo(String playableId, @Nullable SdkConstants.StreamType streamType,
                                     @Nullable String tag, long timestamp,
                                     @Nullable EncoreLocation location) {
        // Stream type and tag are dropped, so plays of one video under different stream types
        // build identical PlayInfo apart from time and location; the millisecond timestamp becomes
        // a Joda DateTime.
        return new PlayInfo(playableId, null, null, new DateTime(timestamp), location);
    }

    @Override
    public String getPersistenceKey(String userId) {
        // The user id fills the %1$s slot, so each user's social plays persist under a separate
        // key.
        return String.format("prefs_key_social_play_counter_%1$s", userId);
    }

    @Override
    protected void syncToBackendImpl(List<PlayInfo> syncBody,
                                     AbstractPlayRegister<List<VideoSocialPostPojo>>.PlayRegisterCallback<List<VideoSocialPostPojo>> callback) {
        // The whole batch goes in one registerPlays call, and its result comes back through the
        // given callback.
        mSdk.getRestClient().getSocial().getVideos().registerPlays(syncBody, callback);
    }
}
