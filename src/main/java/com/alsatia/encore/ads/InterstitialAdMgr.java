/*
 * Wraps one interstitial ad slot: it loads ads with a replaceable request, shows a loaded ad only
 * when AdsManager allows interstitials right now, and tracks whether one is on screen. The
 * listener reacts to the ad's lifecycle by reloading after a close when auto-show is off, and by
 * showing a freshly loaded ad when auto-show is on. Auto-show needs at least one earlier call to
 * displayInterstitialAd, so a load started before that stays hidden.
 */
package com.alsatia.encore.ads;

import android.content.Context;

import com.alsatia.encore.utils.Logger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

public class InterstitialAdMgr {

    public static final String INTERSTITIAL_TAG = AdsManager.TAG + "_INTERSTITIAL";
    /**
     * Starts as an empty request; setAdRequest swaps it, and the change applies from the next load
     * on.
     */
    PublisherAdRequest mInterstitialRequest = new PublisherAdRequest.Builder().build();
    final PublisherInterstitialAd mInterstitial;
    private final AdsManager mAdsManager;
    private boolean mInit = false;

    /**
     * Interstitial listener
     */
    final AdListener mInterstitialAdListener = new AdListener() {
        @Override
        public void onAdClosed() {
            Logger.d(INTERSTITIAL_TAG, "onAdClosed");
            mIsShowing = false;
            // With auto-show on, nothing is preloaded here: the next displayInterstitialAd finds
            // no ad, requests one, and onAdLoaded then shows it.
            if (!mAutoShowWhenLoaded) {
                requestNewInterstitial();
            }
        }

        @Override
        public void onAdFailedToLoad(int i) {
            Logger.d(INTERSTITIAL_TAG, "onAdFailedToLoad: " + i);
            // Nothing retries after a failed load; the next displayInterstitialAd call starts a
            // new request.
            mIsShowing = false;
        }

        @Override
        public void onAdLeftApplication() {
            Logger.d(INTERSTITIAL_TAG, "onAdLeftApplication");
        }

        @Override
        public void onAdOpened() {
            Logger.d(INTERSTITIAL_TAG, "onAdOpened");
        }

        @Override
        public void onAdLoaded() {
            Logger.d(INTERSTITIAL_TAG, "onAdLoaded");
            // mInit is false until displayInterstitialAd runs once, so a load finishing before the
            // first display request does not pop up.
            if (mAutoShowWhenLoaded && mInit) {
                showInterstitial();
            }
        }
    };
    private boolean mAutoShowWhenLoaded = true;
    private boolean mIsShowing = false;

    public InterstitialAdMgr(Context context, AdsManager entityManager, String adUnit) {
        mAdsManager = entityManager;
        mInterstitial = new PublisherInterstitialAd(context.getApplicationContext());
        mInterstitial.setAdUnitId(adUnit);
        mInterstitial.setAdListener(mInterstitialAdListener);
    }

    void setAdRequest(PublisherAdRequest request) {
        mInterstitialRequest = request;
    }

    void setAutoShowWhenLoaded(boolean show) {
        mAutoShowWhenLoaded = show;
    }

    void requestNewInterstitial() {
        Logger.i(INTERSTITIAL_TAG, "Requesting new interstitial ad");
        mInterstitial.loadAd(mInterstitialRequest);
    }

    /**
     * Returns true only when an ad is shown during this call. If none is loaded it starts a load
     * and returns false, though with auto-show on the ad may still appear later from onAdLoaded.
     */
    boolean displayInterstitialAd() {
        mInit = true;
        boolean displayed = false;
        if (mInterstitial.isLoaded()) {
            displayed = showInterstitial();
        } else {
            requestNewInterstitial();
        }
        return displayed;
    }

    private boolean showInterstitial() {
        boolean displayed = false;
        // When AdsManager refuses, the ad stays loaded and a later call can show it.
        if (mAdsManager.canDisplayAdNow(AdsManager.AdType.INTERSTITIAL)) {
            mInterstitial.show();
            mIsShowing = true;
            displayed = true;
        }
        return displayed;
    }

    /**
     * True from show() until the ad closes or a load fails.
     */
    public boolean isActivityShowing() {
        return mIsShowing;
    }
}
