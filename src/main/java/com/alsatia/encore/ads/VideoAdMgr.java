/*
 * Loads and tracks one IMA video ad at a time. It builds a single reusable AdsRequest that ties a
 * player view and a 300x250 companion container to an ad tag URL, asks the AdsLoader for ads, then
 * takes over the IMA ads manager that loads and plays them. Three flags (loading, loaded, showing)
 * follow the IMA events and decide whether a new request may start. displayVideoAd launches
 * VideoAdActivity, which borrows the player and companion views, once an ad is loaded and
 * AdsManager allows it; otherwise it starts a load. After a full run the IMA manager is destroyed
 * and the next ad is requested, while an error schedules a retry five minutes later on the shared
 * handler.
 */
package com.alsatia.encore.ads;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.alsatia.android.encoreui.utils.ConversionUtils;
import com.alsatia.encore.ads.video.VideoPlayerWithAdPlayback;
import com.alsatia.encore.utils.Logger;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.CompanionAdSlot;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class VideoAdMgr implements AdErrorEvent.AdErrorListener, AdsLoader.AdsLoadedListener, AdEvent.AdEventListener {

    /**
     * The IMA ads manager, separate from the app's AdsManager; null until the first successful
     * load and replaced on each one.
     */
    private com.google.ads.interactivemedia.v3.api.AdsManager mAdsManager;
    public static final String VIDEO_TAG = AdsManager.TAG + "_VIDEO";
    private static final long VIDEO_AUTO_RELOAD_INTERVAL = TimeUnit.MINUTES.toMillis(5);
    private AdsRequest mVideoRequest;
    private ImaSdkFactory mSdkFactory;
    private AdsLoader mAdsLoader;
    private VideoPlayerWithAdPlayback mVideoAdPlayer;
    Context mContext;
    private final Handler mHandler;
    private AdsManager mEncoreAdsManager;
    private ViewGroup mLeaveBehindContainer;

    /**
     * Used as dp for the view's size and as the slot size given to the SDK.
     */
    private static final int LEAVE_BEHIND_WIDTH_PX = 300;
    private static final int LEAVE_BEHIND_HEIGHT_PX = 250;


    /**
     * Loaded but not yet started; STARTED clears it, so each ad is shown at most once.
     */
    private boolean mVideoAdLoaded = false;
    private boolean mVideoAdLoading = false;
    boolean mVideoAdsActivityShowing = false;
    /**
     * True from STARTED until ALL_ADS_COMPLETED or until VideoAdActivity is destroyed.
     */
    boolean mVideoAdShowing = false;


    /**
     * Main ads loader constructor
     *
     * @param context
     */
    public VideoAdMgr(Context context, AdsManager adsManager, String vastUrl, Handler handler) {
        // The application context is kept for launching the activity; the loader and views are
        // built from the context passed in.
        mContext = context.getApplicationContext();
        mEncoreAdsManager = adsManager;
        mHandler = handler;
        mSdkFactory = ImaSdkFactory.getInstance();
        mAdsLoader = mSdkFactory.createAdsLoader(context);
        mAdsLoader.addAdErrorListener(this);
        mAdsLoader.addAdsLoadedListener(this);
        initViews(context);
        initVideoRequest(vastUrl);
    }

    private void initViews(Context context) {
        mVideoAdPlayer = new VideoPlayerWithAdPlayback(context);
        mVideoAdPlayer.setLayoutParams(getVideoAdPlayerDefaultLayoutParams());

        mLeaveBehindContainer = new FrameLayout(context);
        mLeaveBehindContainer.setLayoutParams(getLeaveBehindDefaultLayoutParams(context));
    }

    private ViewGroup.LayoutParams getVideoAdPlayerDefaultLayoutParams() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // -1 is RelativeLayout.TRUE, centering the view.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        return layoutParams;
    }

    private ViewGroup.LayoutParams getLeaveBehindDefaultLayoutParams(Context context) {
        // 300x250 dp converted to pixels for this device.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ConversionUtils.convertDpToPx(LEAVE_BEHIND_WIDTH_PX, context),
                ConversionUtils.convertDpToPx(LEAVE_BEHIND_HEIGHT_PX, context));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        return layoutParams;
    }

    private void initVideoRequest(String vastUrl) {
        // The display container routes playback to the player view and the overlay UI to its
        // overlay container; the one companion slot puts the leave-behind ad into the FrameLayout.
        AdDisplayContainer adDisplayContainer = mSdkFactory.createAdDisplayContainer();
        adDisplayContainer.setPlayer(mVideoAdPlayer.getVideoAdPlayer());
        adDisplayContainer.setAdContainer(mVideoAdPlayer.getAdOverlayContainer());
        CompanionAdSlot companionAdSlot = mSdkFactory.createCompanionAdSlot();
        companionAdSlot.setContainer(mLeaveBehindContainer);
        companionAdSlot.setSize(LEAVE_BEHIND_WIDTH_PX, LEAVE_BEHIND_HEIGHT_PX);
        ArrayList<CompanionAdSlot> companionAdSlots = new ArrayList<>(1);
        companionAdSlots.add(companionAdSlot);
        adDisplayContainer.setCompanionSlots(companionAdSlots);

        mVideoRequest = mSdkFactory.createAdsRequest();
        mVideoRequest.setAdTagUrl(vastUrl);
        mVideoRequest.setAdDisplayContainer(adDisplayContainer);
        mVideoRequest.setContentProgressProvider(mVideoAdPlayer.getContentProgressProvider());
    }

    @Override
    public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
        // Ads were successfully loaded, so get the AdsManager instance. AdsManager has
        // events for ad playback and errors.
        mAdsManager = adsManagerLoadedEvent.getAdsManager();

        // Attach event and error event listeners.
        mAdsManager.addAdErrorListener(this);
        mAdsManager.addAdEventListener(this);
        // init() starts the ad loading; the LOADED event then arrives in onAdEvent.
        mAdsManager.init();
    }

    @Override
    public void onAdError(AdErrorEvent adErrorEvent) {
        Logger.e(VIDEO_TAG, "Ad Error: " + adErrorEvent.getError().getMessage());
        mVideoAdLoading = false;
        mVideoAdLoaded = false;
        scheduleNextAutoVideoReload();
    }

    @Override
    public void onAdEvent(AdEvent adEvent) {
        Logger.i(VIDEO_TAG, "Event: " + adEvent.getType());

        // LOADED marks the ad ready and ends loading. STARTED moves it from loaded to showing.
        // ALL_ADS_COMPLETED clears showing, so with all three flags false the following
        // requestNewVideoAd preloads the next ad.
        switch (adEvent.getType()) {
            case LOADED:
                mVideoAdLoaded = true;
                mVideoAdLoading = false;
                break;
            case STARTED:
                mVideoAdShowing = true;
                mVideoAdLoaded = false;
                break;
            case ALL_ADS_COMPLETED:
                mVideoAdShowing = false;
                if (mAdsManager != null) {
                    mAdsManager.destroy();
                }
                requestNewVideoAd();
                break;
        }
    }

    public VideoPlayerWithAdPlayback getVideoAdPlayerView() {
        return mVideoAdPlayer;
    }

    public ViewGroup getLeaveBehindView() {
        return mLeaveBehindContainer;
    }

    void onVideoAdsActivityCreated() {
        mVideoAdsActivityShowing = true;
    }

    void onVideoAdsActivityDestroyed() {
        mVideoAdsActivityShowing = false;
        // Clearing showing here too means an ad that was skipped or failed without
        // ALL_ADS_COMPLETED does not block later requests.
        mVideoAdShowing = false;
    }

    void onVideoContentComplete() {
        mAdsLoader.contentComplete();
    }

    /**
     * Returns true when the activity is started and also when an ad is already showing. For
     * example, with nothing loaded it starts a load and returns false; with an ad loaded but
     * refused by AdsManager it returns false and keeps the ad for a later call.
     */
    boolean displayVideoAd() {
        boolean displayed = true;

        if (mVideoAdShowing) {
            Logger.d(VIDEO_TAG, "A video ad is currently showing, not displaying a new one until it finishes");
        } else if (!mVideoAdLoaded) {
            requestNewVideoAd();
            displayed = false;
        } else if (mEncoreAdsManager.canDisplayAdNow(AdsManager.AdType.VIDEO)) {
            startVideoAdActivity();
        } else {
            displayed = false;
        }
        return displayed;
    }

    void requestNewVideoAd() {
        // No new request while an ad is loading, is loaded and unplayed, or is playing.
        if (!mVideoAdLoaded && !mVideoAdShowing && !mVideoAdLoading) {
            Logger.i(VIDEO_TAG, "Requesting new video ad");
            mVideoAdLoading = true;
            mAdsLoader.requestAds(mVideoRequest);
        }
    }

    boolean isActivityShowing() {
        return mVideoAdsActivityShowing;
    }

    boolean isVideoAdShowing() {
        return mVideoAdShowing;
    }

    private void scheduleNextAutoVideoReload() {
        // Remove-then-post keeps at most one retry pending.
        Logger.d(VIDEO_TAG, "scheduled next video ad reload to " + VIDEO_AUTO_RELOAD_INTERVAL / 1000 + "s from now");
        mHandler.removeCallbacks(mLoadNewAdRunnable);
        mHandler.postDelayed(mLoadNewAdRunnable, VIDEO_AUTO_RELOAD_INTERVAL);
    }

    private final Runnable mLoadNewAdRunnable = new Runnable() {
        @Override
        public void run() {
            requestNewVideoAd();
        }
    };

    private void startVideoAdActivity() {
        // NEW_TASK is needed to start an activity from the application context, and
        // REORDER_TO_FRONT brings a running instance forward so it gets onNewIntent instead of
        // onCreate.
        mContext.startActivity(new Intent(mContext, VideoAdActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
    }

    void stopRequests() {
        // Only the pending retry is cancelled; a request already sent to the loader still
        // completes.
        mHandler.removeCallbacks(mLoadNewAdRunnable);
    }

    /**
     * Can be null before the first load; VideoAdActivity passes it to its controller.
     */
    public com.google.ads.interactivemedia.v3.api.AdsManager getAdsManager() {
        return mAdsManager;
    }
}
