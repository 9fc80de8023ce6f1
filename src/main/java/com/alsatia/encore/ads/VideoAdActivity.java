/*
 * Hosts a video ad in a full activity, using a player view and a companion "leave-behind"
 * container that are created and owned by AdsManager and moved into this layout. A watchdog
 * runnable finishes the activity if no load event arrives within the timeout. Ad events from
 * VideoAdsPlayerController drive the screen: loading hides everything, start reveals the player,
 * and full completion fades in the leave-behind and close button, while a skip closes at once. The
 * user can only leave after completion, and AdsManager hears ON_VIDEO_AD_FINISHED once per ad.
 * When the activity is finishing, onPause detaches the shared views so a later instance can add
 * them again.
 */
package com.alsatia.encore.ads;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.alsatia.android.encoreui.anims.AnimHelper;
import com.alsatia.android.encoreui.utils.ConversionUtils;
import com.alsatia.encore.R;
import com.alsatia.encore.ads.video.VideoAdsPlayerController;
import com.alsatia.encore.ads.video.VideoPlayerWithAdPlayback;
import com.alsatia.encore.core.music.player.PlayerManager;
import com.alsatia.encore.ui.base_ui.EncoreActivity;
import com.alsatia.encore.utils.AppUtils;
import com.alsatia.encore.utils.FabricHelper;
import com.alsatia.encore.utils.Logger;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;

public class VideoAdActivity extends EncoreActivity {

    private static final String TAG = "ADS_" + VideoAdActivity.class.getSimpleName();
    /**
     * Milliseconds (8 s) allowed between creation or a new intent and the first LOADED or
     * CONTENT_PAUSE_REQUESTED event.
     */
    private static final long MAX_WAIT_FOR_AD_TIMEOUT = 8000;
    private VideoPlayerWithAdPlayback mVideoAdsView;
    private View mCloseAdView;
    Handler mHandler;
    AdsManager mAdsManager;
    private RelativeLayout mAdsContainer;
    private View mLoadingPlaceholder;
    private ViewGroup mLeaveBehindContainer;
    /**
     * Set on STARTED and cleared on loading, but never read in the shown code.
     */
    private boolean mAdStarted = false;
    private boolean mAdCompleted = false;
    /**
     * Makes notifyVideoAdFinished fire once even when completion and finish() both call it; it is
     * reset in onNewIntent for the next ad.
     */
    private boolean mVideoAdFinishedNotified = false;

    private final View.OnClickListener mFinisherClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Shared by the close button and the background, so taps do nothing until the ad has
            // completed.
            if (mAdCompleted) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();
        mAdsManager = AdsManager.getInstance();
        mAdsManager.onVideoAdsActivityCreated();

        mVideoAdsView = mAdsManager.getVideoAdPlayerView();
        mLeaveBehindContainer = mAdsManager.getVideoLeaveBehindView();

        // Both views come from AdsManager; if either is null there is nothing to show, so the
        // activity logs and finishes.
        if (mVideoAdsView != null && mLeaveBehindContainer != null) {
            // The watchdog is armed before the views are set up; onVideoAdLoading or finish()
            // cancels it.
            mHandler.postDelayed(mErrorFinishRunnable, MAX_WAIT_FOR_AD_TIMEOUT);
            setContentView(R.layout.activity_ad_video);
            // If adding a view failed, any view that did get added is removed again before
            // finishing, so the shared views are left without a parent.
            if (!initAdViews()) {
                mAdsContainer.removeView(mVideoAdsView);
                mAdsContainer.removeView(mLeaveBehindContainer);
                finish();
            } else {
                initVideoAdController();

                mCloseAdView = findViewById(R.id.close_ad);
                mLoadingPlaceholder = findViewById(R.id.loading_ph);

                mCloseAdView.setOnClickListener(mFinisherClickListener);
                findViewById(R.id.background_layout).setOnClickListener(mFinisherClickListener);
                findViewById(R.id.footer_premium).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.openWebPage(VideoAdActivity.this, "https://music.example/account/subscriptions", true);
                    }
                });
            }
        } else {
            FabricHelper.log("VideoAdActivity invoked while AdsManager > videoAdsView or LeaveBehindContainer is null");
            Logger.wtf(TAG, "VideoAdsView or LeaveBehindContainer is null");
            finish();
        }
    }

    /**
     * A view can have only one parent, so addView throws IllegalStateException while a shared view
     * is still attached elsewhere. The catch detaches it from that parent but still returns false,
     * so the caller finishes rather than retrying. Both views are tried even if the first fails,
     * and both start transparent and invisible until the ad starts.
     */
    private boolean initAdViews() {
        boolean ok = true;
        mAdsContainer = ((RelativeLayout) findViewById(R.id.ads_container));
        mVideoAdsView.setAlpha(0.0F);
        mVideoAdsView.setVisibility(View.INVISIBLE);
        try {
            mAdsContainer.addView(mVideoAdsView);
        } catch (IllegalStateException ise) {
            FabricHelper.logException(ise);
            ((ViewGroup) mVideoAdsView.getParent()).removeView(mVideoAdsView);
            ok = false;
        }
        mLeaveBehindContainer.setAlpha(0.0F);
        mLeaveBehindContainer.setVisibility(View.INVISIBLE);
        try {
            mAdsContainer.addView(mLeaveBehindContainer);
        } catch (IllegalStateException ise) {
            FabricHelper.logException(ise);
            ((ViewGroup) mLeaveBehindContainer.getParent()).removeView(mLeaveBehindContainer);
            ok = false;
        }
        return ok;
    }

    /**
     * Binds the controller to the IMA ads manager that VideoAdMgr currently holds; onNewIntent
     * calls this again so each new ad gets a fresh controller.
     */
    private void initVideoAdController() {
        mVideoAdController = new VideoAdsPlayerController(mVideoAdsView,
                mVideoAdsView.getAdOverlayContainer(),
                mOnVideoAdListener,
                mAdsManager.getVideoAdMgr().getAdsManager());
    }

    private VideoAdsPlayerController mVideoAdController;
    private final VideoAdsPlayerController.OnVideoAdListener mOnVideoAdListener = new VideoAdsPlayerController.OnVideoAdListener() {
        @Override
        public void onVideoAdEvent(AdEvent adEvent) {
            // LOADED and CONTENT_PAUSE_REQUESTED both reset the screen to loading;
            // ALL_ADS_COMPLETED shows the leave-behind, SKIPPED closes, and other event types are
            // ignored.
            switch (adEvent.getType()) {
                case STARTED:
                    onVideoAdStarting();
                    break;
                case LOADED:
                case CONTENT_PAUSE_REQUESTED:
                    onVideoAdLoading();
                    break;
                case ALL_ADS_COMPLETED:
                    onVideoAdCompleted(false);
                    break;
                case SKIPPED:
                    onVideoAdCompleted(true);
                    break;
            }
        }

        @Override
        public void onVideoAdError(AdErrorEvent error) {
            Logger.e(TAG, "Video ad failed to load. Finishing activity...");
            finish();
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A new intent reaches this existing instance when VideoAdMgr starts the activity with
        // REORDER_TO_FRONT. A new ad is only set up once the previous one has completed; the flags
        // are reset and the watchdog re-armed first.
        if (mAdCompleted) {
            mAdCompleted = false;
            mVideoAdFinishedNotified = false;
            mHandler.postDelayed(mErrorFinishRunnable, MAX_WAIT_FOR_AD_TIMEOUT);
            initVideoAdController();
            Logger.i(TAG, "Showing new video ad since last one has finished already..");
        } else {
            Logger.w(TAG, "Received a request to show a new video ad but last one hasn't finished yet. Ignored..");
        }
    }

    @Override
    public void onResume() {
        // The playback position is only kept while an ad is unfinished; after completion the
        // player is hidden and nothing is restored.
        if (!mAdCompleted) {
            mVideoAdController.restorePosition();
        }
        // Music playback is paused every time this activity resumes.
        PlayerManager.get().pausePlayer();
        super.onResume();
    }

    @Override
    public void onPause() {
        // The finally block runs the cleanup when the activity is finishing even if savePosition
        // throws. Removing the shared views here lets the next instance's initAdViews add them
        // without hitting IllegalStateException.
        try {
            if (!mAdCompleted) {
                mVideoAdController.savePosition();
            }
        } finally {
            if (isFinishing()) {
                mVideoAdController.cleanUp();
                mAdsContainer.removeView(mVideoAdsView);
                mAdsContainer.removeView(mLeaveBehindContainer);
            }
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Pairs with onVideoAdsActivityCreated in onCreate, telling AdsManager the activity is
        // gone.
        mAdsManager.onVideoAdsActivityDestroyed();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        orientVideoDescriptionFragment(newConfig.orientation);
    }

    /**
     * Landscape fills the screen; any other orientation gets full width and a 250 dp height. This
     * runs only on configuration changes, so the size from the layout file applies until the first
     * rotation.
     */
    private void orientVideoDescriptionFragment(int orientation) {
        Logger.d(TAG, "orientation changed: " + orientation);
        ViewGroup.LayoutParams params = mAdsContainer.getLayoutParams();
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            params.height = ConversionUtils.convertDpToPx(250, this);
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        mAdsContainer.setLayoutParams(params);
        mAdsContainer.requestLayout();
    }

    private void onVideoAdLoading() {
        Logger.d(TAG, "onVideoAdLoading");
        // An ad has arrived, so the watchdog is cancelled. Any pending hide from a previous
        // completion is removed so it cannot hide the new ad's player, and the player surface is
        // made visible again while the container stays transparent.
        mHandler.removeCallbacks(mErrorFinishRunnable);
        mAdCompleted = false;
        mAdStarted = false;
        mLoadingPlaceholder.setVisibility(View.VISIBLE);
        mVideoAdsView.removeCallbacks(mHideVideoPlayer);
        mVideoAdsView.setVideoPlayerVisibility(View.VISIBLE);
        mVideoAdsView.setAlpha(0.0F);
        mVideoAdsView.setVisibility(View.INVISIBLE);
        mLeaveBehindContainer.setAlpha(0.0F);
        mLeaveBehindContainer.setVisibility(View.INVISIBLE);
        mCloseAdView.setAlpha(0.0F);
        mCloseAdView.setVisibility(View.INVISIBLE);
    }

    private void onVideoAdStarting() {
        Logger.d(TAG, "onVideoAdStarting");
        mAdStarted = true;
        // Alpha 1 and VISIBLE together reveal the player that was hidden during loading.
        mVideoAdsView.setAlpha(1.0F);
        mVideoAdsView.setVisibility(View.VISIBLE);
        mLoadingPlaceholder.setVisibility(View.INVISIBLE);
    }

    private void onVideoAdCompleted(boolean skipped) {
        Logger.d(TAG, "onVideoAdCompleted");
        // Notification comes first, so AdsManager hears of the finish whether the ad was skipped
        // or completed.
        notifyVideoAdFinished();
        if (skipped) {
            finish();
        } else {
            // After full completion the player fades out over 350 ms while the leave-behind and
            // close button fade in; once that time has passed, the video surface itself is set
            // GONE.
            mVideoAdsView.postDelayed(mHideVideoPlayer, 350L);
            AnimHelper.fadeToState(mVideoAdsView, 0.0F, 350L, View.INVISIBLE);
            AnimHelper.fadeToState(mLeaveBehindContainer, 1.0F, 350L, View.VISIBLE);
            AnimHelper.fadeToState(mCloseAdView, 1.0F, 350L, View.VISIBLE);
        }
        // Set last, and from here taps, back and onNewIntent treat the ad as done.
        mAdCompleted = true;
    }

    private final Runnable mHideVideoPlayer = new Runnable() {
        @Override
        public void run() {
            mVideoAdsView.setVideoPlayerVisibility(View.GONE);
        }
    };

    private final Runnable mErrorFinishRunnable = new Runnable() {
        @Override
        public void run() {
            mOnVideoAdListener.onVideoAdError(null);
        }
    };

    @Override
    public void onBackPressed() {
        // Back is swallowed until the ad has completed.
        if (mAdCompleted) {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        // Cancelling the watchdog keeps it from calling finish() a second time after this one.
        mHandler.removeCallbacks(mErrorFinishRunnable);
        notifyVideoAdFinished();
        super.finish();
    }

    private void notifyVideoAdFinished() {
        if (!mVideoAdFinishedNotified) {
            mVideoAdFinishedNotified = true;
            AdsManager.getInstance().onAppEvent(AdsManager.AppEvent.ON_VIDEO_AD_FINISHED);
        }
    }
}
