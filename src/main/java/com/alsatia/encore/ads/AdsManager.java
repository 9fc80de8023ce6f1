/*
 * Central gate for all ad spots: a singleton that listens on the app event bus for user and
 * media-load events, tracks whether the current user is premium, and decides when banner,
 * interstitial and video ads may be requested or shown. Each ad type is handled by its own
 * sub-manager, built on first use, which asks canDisplayAdNow before showing. initInstance must
 * run before getInstance, and no ad is shown until a user update has settled the premium status.
 */
package com.alsatia.encore.ads;

import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;

import com.alsatia.android.encoreui.sdk.SdkHelper;
import com.alsatia.android.sdk.rest.pojo.account.UserPojo;
import com.alsatia.encore.ads.video.VideoPlayerWithAdPlayback;
import com.alsatia.encore.core.EncoreApp;
import com.alsatia.encore.core.bus.EventBus;
import com.alsatia.encore.core.bus.events.MediaLoadedEv;
import com.alsatia.encore.core.bus.events.UserChangeEv;
import com.alsatia.encore.core.bus.events.UserDataChangedEv;
import com.alsatia.encore.core.bus.wires.ConnectivityWire;
import com.alsatia.encore.core.music.player.PlayerManager;
import com.alsatia.encore.utils.Logger;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.squareup.otto.Subscribe;

/**
 * All access to ad spots should be done through this
 */
public class AdsManager {

    public static final String TAG = AdsManager.class.getSimpleName();

    private static final boolean FEATURE_ADS_ENABLED = true;
    private static final boolean USE_DEBUG_ADS = false;
    private static final String DEBUG_BANNER_AD_UNIT = "/YOUR_AD_NETWORK_CODE/Debug-Mobile";
    private static final String BANNER_AD_UNIT = "/YOUR_AD_NETWORK_CODE/Mobile";
    private static final String DEBUG_INTERSTITIAL_AD_UNIT = "/YOUR_AD_NETWORK_CODE/Debug-Mobile";
    private static final String INTERSTITIAL_AD_UNIT = "/YOUR_AD_NETWORK_CODE/Mobile";
    private static final String DEBUG_VIDEO_AD_VAST = "http://pubads.g.doubleclick.net/gampad/ads?sz=640x480&iu=/YOUR_AD_NETWORK_CODE/Debug-Mobile&ciu_szs=300x250&impl=s&gdfp_req=1&env=vp&output=xml_vast2&unviewed_position_start=1&url=[referrer_url]&description_url=[description_url]&correlator=[timestamp]";
    private static final String VIDEO_AD_VAST = "http://pubads.g.doubleclick.net/gampad/ads?sz=640x480&iu=/YOUR_AD_NETWORK_CODE/Mobile&ciu_szs=300x250&impl=s&gdfp_req=1&env=vp&output=xml_vast2&unviewed_position_start=1&url=[referrer_url]&description_url=[description_url]&correlator=[timestamp]";
    private static final String SAMPLE_VIDEO_AD_VAST = "http://pubads.g.doubleclick.net/gampad/ads?sz=640x360&iu=/6062/iab_vast_samples/skippable&ciu_szs=300x250,728x90&impl=s&gdfp_req=1&env=vp&output=xml_vast2&unviewed_position_start=1&url=[referrer_url]&correlator=[timestamp]]]\"";
    /**
     * 30 s between learning that the user is non-premium and the first banner and video requests;
     * the interstitial is requested at once.
     */
    private static final long INITIAL_ADS_REQUEST_DELAY = 30000L;

    /**
     * A video ad is attempted once this many media loads have been counted since the last video ad
     * was shown.
     */
    private static final int NUM_SONG_CHANGES_TO_SHOW_ADS = 5;

    private static AdsManager sInstance;

    private final Handler mUiHandler;
    private Context mAppContext;
    private InterstitialAdMgr mInterstitialAdMgr;
    private BannerAdMgr mBannerAdMgr;
    private VideoAdMgr mVideoAdMgr;
    /**
     * Tri-state: null until the first user update arrives, then the premium flag of that user;
     * shouldShowAds treats null as no ads.
     */
    private Boolean mIsUserPremium;
    /**
     * Media loads counted since the last video ad that actually displayed; reset only when
     * displayVideoAd succeeds.
     */
    private int mNumSongLoaded = 0;

    public enum AppEvent {
        ON_USER_UPDATE,
        ON_RETURN_TO_FOREGROUND,
        ON_ENTER_DETAILS_SCREEN,
        ON_PLAYABLE_LOADED,
        ON_VIDEO_AD_FINISHED
    }

    public enum AdType {
        BANNER,
        INTERSTITIAL,
        VIDEO
    }


    private AdsManager(Context context, Handler uiHandler) {
        mAppContext = context.getApplicationContext();
        mUiHandler = uiHandler;
        EventBus.get().register(this);
    }


    /**
     * The first call creates the instance; later calls return it and ignore their arguments, so
     * the handler passed first is the one every sub-manager posts to.
     */
    public static AdsManager initInstance(Context context, Handler uiHandler) {
        if (sInstance != null)
            return sInstance;

        sInstance = new AdsManager(context, uiHandler);
        return sInstance;
    }

    /**
     * Throws rather than creating one, because construction needs a context and a UI handler.
     */
    public static AdsManager getInstance() {
        if (sInstance == null)
            throw new IllegalStateException("AdsManager's instance must be init first");
        return sInstance;
    }

    private String getBannerAdUnit() {
        return USE_DEBUG_ADS ? DEBUG_BANNER_AD_UNIT : BANNER_AD_UNIT;
    }

    private String getInterstitialAdUnit() {
        return USE_DEBUG_ADS ? DEBUG_INTERSTITIAL_AD_UNIT : INTERSTITIAL_AD_UNIT;
    }

    private String getVideoAdVast() {
        return USE_DEBUG_ADS ? DEBUG_VIDEO_AD_VAST : VIDEO_AD_VAST;
    }



    // ---- Lazy Initializers ----

    public InterstitialAdMgr getInterstitialAdMgr() {
        // Each sub-manager is built on first access with the app context, this manager and the ad
        // unit picked by USE_DEBUG_ADS; with that false, the non-debug units are used.
        if (mInterstitialAdMgr == null)
            mInterstitialAdMgr = new InterstitialAdMgr(mAppContext, this, getInterstitialAdUnit());

        return mInterstitialAdMgr;
    }

    public BannerAdMgr getBannerAdMgr() {
        if (mBannerAdMgr == null)
            mBannerAdMgr = new BannerAdMgr(mAppContext, this, getBannerAdUnit(), mUiHandler);

        return mBannerAdMgr;
    }

    public VideoAdMgr getVideoAdMgr() {
        if (mVideoAdMgr == null)
            mVideoAdMgr = new VideoAdMgr(mAppContext, this, getVideoAdVast(), mUiHandler);

        return mVideoAdMgr;
    }
 // ---- END Lazy Initializers ----



    private void onUserUpdate(UserPojo newUser) {
        boolean userIsPremium = SdkHelper.User.isPremiumUser(newUser);

        // Acts only when the status is first learned or flips, so repeated events for the same
        // user neither re-request ads nor re-trigger the interstitial.
        if (mIsUserPremium == null || userIsPremium != mIsUserPremium) {
            mIsUserPremium = userIsPremium;
            Logger.d(TAG, "Updated user info: premium? " + mIsUserPremium);

            if (shouldShowAds()) {
                getInterstitialAdMgr().requestNewInterstitial();
                // Banner and video requests wait INITIAL_ADS_REQUEST_DELAY; the else branch
                // removes this callback, so a user who turns premium within those 30 s gets no
                // such request.
                mUiHandler.postDelayed(mRequestBannerAndVideoRunnable, INITIAL_ADS_REQUEST_DELAY);
            } else {
                mUiHandler.removeCallbacks(mRequestBannerAndVideoRunnable);
                getBannerAdMgr().stopRequests();
                getVideoAdMgr().stopRequests();
            }

            // Passes through onAppEvent, which drops it for a premium user; for a non-premium user
            // it tries to show the interstitial requested above.
            onAppEvent(AppEvent.ON_USER_UPDATE);
        } // END if premium status changed
    }

    /**
     * Posted to the UI handler rather than called directly, so it can be cancelled with
     * removeCallbacks.
     */
    private final Runnable mRequestBannerAndVideoRunnable = new Runnable() {
        @Override
        public void run() {
            getBannerAdMgr().requestNewBannerAd();
            getVideoAdMgr().requestNewVideoAd();
        }
    };



    // ---- Display events ----

    public boolean shouldShowAds() {
        // only show ads once the user is confirmed as NOT premium (null = not known yet -> no ads)
        boolean showAds;

        if (!FEATURE_ADS_ENABLED)
            showAds = false;
        else {
            // Example: null gives false, true gives false, and only false gives true.
            showAds = mIsUserPremium != null && !mIsUserPremium;
        }

        return showAds;
    }

    // --- Banner ad ---

    void onBannerAdsActivityCreated() {
        // Package-private delegations used by the ad activities in this package; each forwards to
        // the sub-manager, creating it if needed.
        getBannerAdMgr().onBannerAdsActivityCreated();
    }

    void onBannerAdsActivityDestroyed() {
        getBannerAdMgr().onBannerAdsActivityDestroyed();
    }

    PublisherAdView getBannerView() {
        return getBannerAdMgr().getBannerView();
    }

    private void displayBannerAd() {
        getBannerAdMgr().displayBannerAd();
    }


    // --- Interstitial ad ---

    private boolean displayInterstitialAd() {
        return getInterstitialAdMgr().displayInterstitialAd();
    }


    // --- Video ad ---

    void onVideoAdsActivityCreated() {
        getVideoAdMgr().onVideoAdsActivityCreated();
    }

    void onVideoAdsActivityDestroyed() {
        getVideoAdMgr().onVideoAdsActivityDestroyed();
    }

    VideoPlayerWithAdPlayback getVideoAdPlayerView() {
        return getVideoAdMgr().getVideoAdPlayerView();
    }

    ViewGroup getVideoLeaveBehindView() {
        return getVideoAdMgr().getLeaveBehindView();
    }

    private boolean displayVideoAd() {
        return getVideoAdMgr().displayVideoAd();
    }


    // ---- END Display events ----



    public void onAppEvent(AppEvent event) {
        // premium user - no ads
        if (!shouldShowAds() && event != AppEvent.ON_VIDEO_AD_FINISHED)
            return;

        Logger.d(TAG, "Ad event: " + event);
        // Events without a case, such as ON_RETURN_TO_FOREGROUND, are only logged.
        switch (event) {
            case ON_USER_UPDATE:
                displayInterstitialAd();
                break;

            case ON_ENTER_DETAILS_SCREEN:
                displayBannerAd();
                break;

            case ON_PLAYABLE_LOADED:
                onPlayableLoaded();
                break;

            // Exempt from the premium gate above, so interactions blocked in onPlayableLoaded are
            // released even if the user turned premium while the video played.
            case ON_VIDEO_AD_FINISHED:
                PlayerManager.get().setBlockInteractions(false);
                break;
        } // END switch
    }

    /**
     * Example: with the threshold at 5, the fifth load calls displayVideoAd; on true, player
     * interactions are blocked until ON_VIDEO_AD_FINISHED and the count restarts at 0; on false,
     * the count stays at 5 and the sixth load tries again.
     */
    private void onPlayableLoaded() {
        ++mNumSongLoaded;
        Logger.d(TAG, "Num song changes: " + mNumSongLoaded);

        if (mNumSongLoaded >= NUM_SONG_CHANGES_TO_SHOW_ADS) {
            if (displayVideoAd()) {
                PlayerManager.get().setBlockInteractions(true);
                mNumSongLoaded = 0;
            }
        }
    }

    /**
     * Each type needs the app in the foreground and the other types' ad activities not showing;
     * video also needs a fast connection. A type's own activity is not checked here;
     * BannerAdMgr.displayBannerAd checks its own flag.
     */
    boolean canDisplayAdNow(AdType adType) {
        // premium user - no ads
        if (!shouldShowAds())
            return false;

        boolean canDisplayNow;
        switch (adType) {
            case BANNER:
                canDisplayNow = !EncoreApp.isInBackground()
                        && !getVideoAdMgr().isActivityShowing()
                        && !getInterstitialAdMgr().isActivityShowing();
                break;

            case INTERSTITIAL:
                canDisplayNow = !EncoreApp.isInBackground()
                        && !getVideoAdMgr().isActivityShowing()
                        && !getBannerAdMgr().isActivityShowing();
                break;

            case VIDEO:
                canDisplayNow = !EncoreApp.isInBackground()
                        && ConnectivityWire.getInstance().isFastConnection()
                        && !getInterstitialAdMgr().isActivityShowing()
                        && !getBannerAdMgr().isActivityShowing();
                break;

            default:
                canDisplayNow = true;
                break;
        }

        return canDisplayNow;
    }



    // ---- Event Subscribers ----

    @Subscribe
    public void onPlayableLoaded(MediaLoadedEv mediaLoadedEv) {
        // Overload of the private counter method above; the bus picks this one by its event
        // parameter, and it goes through onAppEvent so the premium gate applies.
        onAppEvent(AppEvent.ON_PLAYABLE_LOADED);
    }

    @Subscribe
    public void onUserChanged(UserChangeEv userChangeEv) {
        // Both user-change and user-data events feed onUserUpdate, which ignores them unless the
        // premium status changed.
        onUserUpdate(userChangeEv.getNewUser());
    }

    @Subscribe
    public void onUserDataChanged(UserDataChangedEv userDataChangedEv) {
        onUserUpdate(userDataChangedEv.getNewUser());
    }

}
