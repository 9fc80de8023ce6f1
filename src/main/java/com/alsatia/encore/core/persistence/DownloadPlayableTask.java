/*
 * Describes downloading one playable's audio into a destination folder, taking its id from
 * DownloadService and its file path from PersistenceManager. The public constructor builds the
 * audio url with the given token. getLightComparableTask builds a bare task that carries only the
 * playable.
 */
package com.alsatia.encore.core.persistence;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.encore.utils.sdk.FansSdkHelper;

public class DownloadPlayableTask extends AbstractDownloadTask {

    final PlayablePojo mPlayable;
    String mAudioUrl;
    String mDebugName;
    final String mDestinationFolder;

    public DownloadPlayableTask(PlayablePojo playable, String destinationFolder, String oauthToken) {
        mPlayable = playable;
        mDestinationFolder = destinationFolder;
        mDebugName = FansSdkHelper.Playable.getDisplayArtist(playable)+" - "+FansSdkHelper.Playable.getDisplayTitle(playable);

        Uri uri = FansSdkHelper.Playable.getAudioDownloadPath(playable, oauthToken);
        // When no audio path can be built, the task starts canceled and mAudioUrl stays null, so
        // isCanceled is already true before any download begins.
        if(uri != null) {
            mAudioUrl = uri.toString();
        } else {
            cancel();
        }
    }

    /**
     * Sets no audio url or destination folder, so only the download id and debug name, both taken
     * from the playable, are meaningful.
     */
    private DownloadPlayableTask(PlayablePojo playable) {
        mPlayable = playable;
        mDebugName = FansSdkHelper.Playable.getDisplayArtist(playable)+" - "+FansSdkHelper.Playable.getDisplayTitle(playable)+" (comparator)";
        mDestinationFolder = null;
    }


    public static DownloadPlayableTask getLightComparableTask (PlayablePojo playable) {
        return new DownloadPlayableTask(playable);
    }

    @NonNull
    @Override
    public String getDownloadId() {
        return DownloadService.getDownloadIdHelper(mPlayable);
    }

    @Override
    @NonNull
    public String getDownloadUrl() {
        return mAudioUrl;
    }

    @Override
    @NonNull
    public String getDestinationFilePath() {
        return PersistenceManager.getPathForOfflinePlayable(mDestinationFolder, mPlayable);
    }

    public String getDebugName() {
        return mDebugName;
    }

    public PlayablePojo getPlayable() {
        return mPlayable;
    }
    
    @Override
    public boolean equals(Object o) {
        boolean equal = false;
        // Matches only other DownloadPlayableTask instances by download id, which depends on the
        // playable alone, so a light comparable task equals a full task for the same playable.
        if (o != null && o instanceof DownloadPlayableTask) {
            DownloadPlayableTask d = (DownloadPlayableTask)o;
            equal = TextUtils.equals(d.getDownloadId(), this.getDownloadId());
        }
        return equal;
    }
}
