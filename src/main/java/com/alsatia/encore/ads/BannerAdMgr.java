/*
 * Keeps one reusable banner ad view and the flags that decide when to load it and when to launch
 * BannerAdActivity to show it. requestNewBannerAd starts a load. On success the listener marks the
 * ad loaded, cancels any scheduled retry and displays it if auto show is on; on failure it
 * schedules a retry in five minutes. displayBannerAd requests, launches the activity once
 * AdsManager approves, or marks the ad pending. The activity's create and destroy callbacks reset
 * the flags and start the next load, and all posting uses the UI handler given by AdsManager.
 */
package com.alsatia.encore.ads;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.alsatia.encore.utils.Logger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.concurrent.TimeUnit;

public class BannerAdMgr {

    public static final String BANNER_TAG = AdsManager.TAG + "_BANNER";
    /**
     * 5 minutes is 300000 ms, which the log in scheduleNextAutoBannerReload prints as 300 s.
     */
    private static final long BANNER_AUTO_RELOAD_INTERVAL = TimeUnit.MINUTES.toMillis(5);

    final Context mContext;
    private final AdsManager mAdsManager;
    final PublisherAdView mBannerView;
    /**
     * Starts as an empty request; setAdRequest can replace it before the next load.
     */
    PublisherAdRequest mBannerRequest = new PublisherAdRequest.Builder().build();
    boolean mBannerAdAutoShow = false;
    boolean mBannerAdLoaded = false;
    /**
     * Set when a loaded ad was refused by canDisplayAdNow; setBannerAdsAutoShow(true) then
     * displays it.
     */
    boolean mBannerAdPending = false;
    boolean mBannerAdsActivityShowing = false;
    private final Handler mUiHandler;

    public BannerAdMgr(Context ctx, AdsManager adsManager, String adUnitId, Handler uiHandler) {
        mContext = ctx.getApplicationContext();
        mUiHandler = uiHandler;

        mAdsManager = adsManager;

        mBannerView = new PublisherAdView(ctx);
        mBannerView.setAdSizes(AdSize.MEDIUM_RECTANGLE);
        mBannerView.setAdUnitId(adUnitId);
        mBannerView.setAdListener(mBannerListener);
        // With manual impressions on, the ad counts as seen only when recordManualImpression is
        // called: here on a reload while the activity shows, and in BannerAdActivity once the view
        // is on screen.
        mBannerView.setManualImpressionsEnabled(true);
    }

    PublisherAdView getBannerView() {
        return mBannerView;
    }

    void setAdRequest(PublisherAdRequest bannerRequest) {
        mBannerRequest = bannerRequest;
    }

    public void setBannerAdsAutoShow(boolean autoShowWhenReady) {
        mBannerAdAutoShow = autoShowWhenReady;

        if (mBannerAdAutoShow && mBannerAdPending)
            displayBannerAd();
    }

    final AdListener mBannerListener = new AdListener() {
        @Override
        public void onAdClosed() {
            Logger.d(BANNER_TAG, "onAdClosed");
        }

        @Override
        public void onAdFailedToLoad(int error) {
            Logger.d(BANNER_TAG, "onAdFailedToLoad: " + error);

            scheduleNextAutoBannerReload();
        }

        @Override
        public void onAdLeftApplication() {
            Logger.d(BANNER_TAG, "onAdLeftApplication");
        }

        @Override
        public void onAdOpened() {
            Logger.d(BANNER_TAG, "onAdOpened");
        }

        @Override
        public void onAdLoaded() {
            Logger.d(BANNER_TAG, "onAdLoaded");

            mBannerAdLoaded = true;
            mUiHandler.removeCallbacks(mLoadNewBannerRunnable);

            // A reload that completes while the activity is up is already on screen, so its
            // impression is recorded here.
            if (mBannerAdsActivityShowing)
                mBannerView.recordManualImpression();

            if (mBannerAdAutoShow)
                displayBannerAd();
        }
    };

    void onBannerAdsActivityCreated() {
        mBannerAdsActivityShowing = true;
        mBannerAdPending = false;
    }

    void onBannerAdsActivityDestroyed() {
        mBannerAdsActivityShowing = false;
        // The shown ad is spent; clearing the flag lets requestNewBannerAd actually load a new
        // one.
        mBannerAdLoaded = false;

        requestNewBannerAd();
    }

    void requestNewBannerAd() {
        // Only warns; the runnable skips loading while an ad is loaded, so the call then does
        // nothing.
        if (mBannerAdLoaded)
            Logger.w(BANNER_TAG, "A new banner ad is being requested when one is already loaded");

        /* Once loaded, the ad is displayed if auto show is on; if loading fails,
         * a new load is scheduled */

        mLoadNewBannerRunnable.run();
    }

    private final Runnable mLoadNewBannerRunnable = new Runnable() {
        @Override
        public void run() {
            // Shared by direct calls and the delayed retry, so both respect the loaded flag.
            if (!mBannerAdLoaded) {
                Logger.i(BANNER_TAG, "Requesting new banner ad");
                mBannerView.loadAd(mBannerRequest);
            }
        }
    };

    boolean isActivityShowing() {
        return mBannerAdsActivityShowing;
    }

    public void displayBannerAd() {
        // Does nothing while the activity is already up.
        if (!mBannerAdsActivityShowing) { // activity is not showing

            if (!mBannerAdLoaded) { // ad is not loaded
                requestNewBannerAd();

            } else if (mAdsManager.canDisplayAdNow(AdsManager.AdType.BANNER)) { // no other ad is showing
                startBannerAdActivity();
                mBannerAdPending = false;

            } else
                mBannerAdPending = true;
        }
    }

    private void scheduleNextAutoBannerReload() {
        Logger.d(BANNER_TAG, "scheduled next banner reload to " + BANNER_AUTO_RELOAD_INTERVAL/1000 + "s from now");

        // Removing first keeps at most one retry pending.
        mUiHandler.removeCallbacks(mLoadNewBannerRunnable);
        mUiHandler.postDelayed(mLoadNewBannerRunnable, BANNER_AUTO_RELOAD_INTERVAL);
    }

    private void startBannerAdActivity() {
        // FLAG_ACTIVITY_NEW_TASK is needed because mContext is the application context, not an
        // Activity; NO_USER_ACTION keeps the current activity from treating the launch as the user
        // leaving it.
        mContext.startActivity(new Intent(mContext, BannerAdActivity.class)
                .setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_NO_USER_ACTION
                ));
    }



    /**
     * Cancels only the scheduled retry; a load already passed to loadAd is not cancelled here.
     */
    void stopRequests() {
        mUiHandler.removeCallbacks(mLoadNewBannerRunnable);
    }
}
