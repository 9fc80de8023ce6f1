package com.alsatia.encore.ads.video;

import android.view.View;
import android.view.ViewGroup;

import com.alsatia.encore.ads.VideoAdMgr;
import com.alsatia.encore.utils.Logger;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsManager;

/**
 * Plays the ad that the video ad manager has already loaded in the given player, and reports its
 * events to the screen showing it until {@link #cleanUp()}.
 */
public class VideoAdsPlayerController implements AdEvent.AdEventListener, AdErrorEvent.AdErrorListener {

    private static final String TAG = VideoAdMgr.VIDEO_TAG + "_Controller";

    public interface OnVideoAdListener {
        void onVideoAdEvent(AdEvent adEvent);

        /** @param error null when no ad came at all */
        void onVideoAdError(AdErrorEvent error);
    }

    private final VideoPlayerWithAdPlayback mVideoPlayer;
    private final ViewGroup mAdOverlayContainer;
    private final OnVideoAdListener mListener;
    private boolean mCleanedUp = false;

    /**
     * @param adsManager the loaded ads, or null when none has loaded: the screen's own timeout then
     *                   deals with it
     */
    public VideoAdsPlayerController(VideoPlayerWithAdPlayback videoPlayer, ViewGroup adOverlayContainer,
                                    OnVideoAdListener listener, AdsManager adsManager) {
        mVideoPlayer = videoPlayer;
        mAdOverlayContainer = adOverlayContainer;
        mListener = listener;

        if (adsManager != null) {
            adsManager.addAdEventListener(this);
            adsManager.addAdErrorListener(this);
            adsManager.start();
        } else {
            Logger.w(TAG, "No loaded ads to play");
        }
    }

    @Override
    public void onAdEvent(AdEvent adEvent) {
        // The ads manager keeps its listeners, so events after cleanUp are dropped here.
        if (mCleanedUp) return;

        switch (adEvent.getType()) {
            case STARTED:
                mAdOverlayContainer.setVisibility(View.VISIBLE);
                break;
            case SKIPPED:
            case ALL_ADS_COMPLETED:
                mAdOverlayContainer.setVisibility(View.GONE);
                break;
        }
        mListener.onVideoAdEvent(adEvent);
    }

    @Override
    public void onAdError(AdErrorEvent adErrorEvent) {
        if (mCleanedUp) return;
        mListener.onVideoAdError(adErrorEvent);
    }

    public void savePosition() {
        mVideoPlayer.savePosition();
    }

    public void restorePosition() {
        mVideoPlayer.restorePosition();
    }

    /** Stops the ad if it is still playing and reports nothing more. */
    public void cleanUp() {
        mCleanedUp = true;
        mVideoPlayer.stopPlayback();
    }
}
