package com.alsatia.encore.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.alsatia.android.encoreui.sdk.ImageHelper;
import com.alsatia.android.encoreui.sdk.SdkHelper;
import com.alsatia.android.encoreui.utils.ErrorHelper;
import com.alsatia.android.sdk.core.EncoreSdk;
import com.alsatia.android.sdk.core.RestClient;
import com.alsatia.android.sdk.rest.callbacks.DebugCallback;
import com.alsatia.android.sdk.rest.pojo.account.UserPojo;
import com.alsatia.android.sdk.rest.pojo.media.AlsatiaMedia;
import com.alsatia.android.sdk.rest.pojo.social.BaseTypeDetails;
import com.alsatia.android.sdk.rest.requests.LogoutBody;
import com.alsatia.android.sdk.utils.LoggerSdk;
import com.alsatia.encore.ads.AdsManager;
import com.alsatia.encore.constants.FlavorConfig;
import com.alsatia.encore.core.bus.EventBus;
import com.alsatia.encore.core.bus.events.ContextChangeEv;
import com.alsatia.encore.core.bus.events.UserDataChangedEv;
import com.alsatia.encore.core.bus.events.UserSignInEv;
import com.alsatia.encore.core.bus.events.UserSignOutEv;
import com.alsatia.encore.core.bus.wires.ConnectivityWire;
import com.alsatia.encore.core.currency.CurrencyHelper;
import com.alsatia.encore.core.data_source.LibraryDataManager;
import com.alsatia.encore.core.gcm.GcmManager;
import com.alsatia.encore.core.music.service.PlayerService;
import com.alsatia.encore.core.music.stats.PlayCountManager;
import com.alsatia.encore.core.persistence.PersistenceManager;
import com.alsatia.encore.storage.dbflow.DbHelper;
import com.alsatia.encore.storage.prefs.SnappyDbWrapper;
import com.alsatia.encore.storage.prefs.UserPrefsWrapper;
import com.alsatia.encore.ui.deep_links.DeepLinkTarget;
import com.alsatia.encore.utils.DeviceInfo;
import com.alsatia.encore.utils.FabricHelper;
import com.alsatia.encore.utils.FeatureUtils;
import com.alsatia.encore.utils.FragmentStateKeeper;
import com.alsatia.encore.utils.Logger;
import com.alsatia.encore.utils.ToastHelper;
import com.alsatia.encore.utils.picasso.EncorePicasso;
import com.alsatia.encore.utils.sdk.FansAlsatiaMediaDeserializer;
import com.alsatia.encore.utils.sdk.FansRequestInterceptor;
import com.alsatia.encore.utils.sdk.FansTypeDetailsDeserializer;
import com.alsatia.encore.utils.social.SocialManager;
import com.alsatia.encore.utils.stats.StatsMgr;
import com.alsatia.encore.utils.user.UserManager;
import com.google.gson.Gson;
import com.snappydb.SnappydbException;
import com.squareup.otto.Subscribe;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

import retrofit.RestAdapter;

/**
 * Process-wide singleton. initInstance() creates it once and throws if one exists; get() throws
 * until then. destroyInstance() clears it so initInstance() can run again.
 */
public class Encore {
    private static final String TAG = Encore.class.getSimpleName();

    /* Erase all the media files stored by PersistenceManager instance on sign out? */
    public static final boolean ERASE_MEDIA_FILES_ON_SIGN_OUT = false;
    /* Reset all tables in the DB on sign out? */
    public static final boolean RESET_DB_ON_SIGN_OUT = false;
    /* Reset the DB when the API environment changes? */
    private static final boolean RESET_DB_ON_API_ENV_CHANGE = true;
    /* The SDK's API logging level */
    private static final RestAdapter.LogLevel API_DEBUG_LOG_LEVEL = RestAdapter.LogLevel.HEADERS_AND_ARGS;

    private static Encore sInstance = null;
    /** Pending runnables to execute once we have the instance */
    private static final Queue<Runnable> sQueuedRunnables = new ArrayDeque<>(3);

    /** OBJECTS **/
    /** APP CONTEXT **/
    private final Context mContext;
    /** Cross-component event messenger */
    private LocalBroadcastManager mLocalBroadcastManager;
    /** The (potential) deep link which Encore was launched with, to be consumed later */
    private DeepLinkTarget mPendingDeepLink;
    /** Calculator for exchange rates (created lazily) */
    private CurrencyHelper mCurrencyHelper;
    /** Main-Thread handler */
    private Handler mMainLooperHandler;
    /** Thread handler */
    private Handler mThreadHandler;
    /** The SnappyDB instance */
    private SnappyDbWrapper mSnappyDbWrapper;
    /** Gate to access (download/delete) local/remote music */
    private PersistenceManager mPersistenceManager;
    /** Gate to access/manipulate user's data (his library, playlists, purchases...) */
    private LibraryDataManager mLibraryDataManager;
    /** User-related preferences */
    private UserPrefsWrapper mUserPrefsWrapper;
    /** Accesses user's account and data */
    private UserManager mUserManager;
    /** Social manager singleton instance */
    private SocialManager mSocialManager;
    /** Play count manager instance */
    private PlayCountManager mPlayCountManager;

    private ServiceConnection mPlayerServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.i(TAG, "PlayerService disconnected");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.i(TAG, "PlayerService connected");
        }
    };

    /**
     * The constructor runs init() before sInstance is assigned, so inside init() Encore.get()
     * still throws and Encore.post() only queues. Keeping the application context means the
     * singleton holds no Activity.
     */
    private Encore(@NonNull Context context) {
        mContext = context.getApplicationContext();
        init(mContext);
    }

    /**
     * cleanUp() runs while sInstance still points at this instance; afterwards get() throws until
     * initInstance() is called again.
     */
    public static void destroyInstance() {
        if (sInstance != null) {
            sInstance.cleanUp();
            sInstance = null;
            Logger.i(TAG, "== DESTROYED ENCORE SYSTEM INSTANCE ==");
        }
    }

    /**
     * Throws if an instance already exists; get(Context) is the create-if-absent path.
     */
    public static void initInstance(@NonNull Context context) throws IllegalStateException {
        if (sInstance != null) {
            throw new IllegalStateException("An instance is already available, call get() instead");
        }
        sInstance = new Encore(context);
        // This runs only after sInstance is assigned, so queued runnables see isInit() as true and
        // can call get().
        runQueuedRunnables();
        Logger.i(TAG, "== INIT ENCORE SYSTEM INSTANCE ==");
    }

    /**
     * @return pre-initialised Encore system instance;
     * @throws IllegalStateException if Encore system has not been initialised
     * by {@link #initInstance(Context)} before hand
     */
    public static Encore get() throws IllegalStateException {
        if (sInstance == null) {
            throw new IllegalStateException("initInstance(Context) must be called before any call to get()");
        }
        return sInstance;
    }

    /**
     * Initialise the instance if it hasn't been initialised before
     * @return the application Encore system instance
     */
    public static Encore get(@NonNull Context context) {
        if (sInstance == null) {
            initInstance(context);
        }
        return sInstance;
    }

    public static boolean isInit() {
        return sInstance != null;
    }

    public Context getAppContext() {
        return mContext;
    }

    /**
     * Created on first use.
     */
    public LocalBroadcastManager getLocalBroadcastManager() {
        if (mLocalBroadcastManager == null) {
            mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        }
        return mLocalBroadcastManager;
    }

    @Nullable
    public DeepLinkTarget getPendingDeepLink(boolean clearPending) {
        DeepLinkTarget target = mPendingDeepLink;
        if (clearPending) {
            mPendingDeepLink = null;
        }
        return target;
    }

    public SnappyDbWrapper getSnappyDb() {
        return mSnappyDbWrapper;
    }

    public Handler getUiHandler() {
        return mMainLooperHandler;
    }

    public Handler getThreadedHandler() {
        return mThreadHandler;
    }

    public CurrencyHelper getCurrencyHelper() {
        if (mCurrencyHelper == null) {
            mCurrencyHelper = new CurrencyHelper();
        }
        return mCurrencyHelper;
    }

    public LibraryDataManager getLibraryDataManager() {
        return mLibraryDataManager;
    }

    public UserPrefsWrapper getUserPrefsWrapper() {
        return mUserPrefsWrapper;
    }

    /** Our pre-flight checks */
    private void init(Context context) {
        // logger
        initLogger();
        // connectivity wire
        ConnectivityWire.initInstance(context, true);
        // main-thread handler
        mMainLooperHandler = new Handler(Looper.getMainLooper());
        // thread handler
        HandlerThread threadHandlerThread = new HandlerThread("EncoreHandlerThread", Process.THREAD_PRIORITY_BACKGROUND);
        // start() must come before getLooper(). getLooper() returns null for a thread that is not
        // alive, and otherwise blocks until the looper exists.
        threadHandlerThread.start();
        mThreadHandler = new Handler(threadHandlerThread.getLooper());

        // Must follow the creation of mThreadHandler, because initAsync() posts to it.
        // FeatureUtils.init therefore runs on the background thread, after init() may already have
        // returned.
        initAsync();
        /** device info */
        DeviceInfo.init(context);
        /** error helper */
        ErrorHelper.init(context);
        /** toast helper */
        ToastHelper.init(context, mMainLooperHandler);
        /** Image Helper */
        ImageHelper.initWithDeviceInfo(DeviceInfo.get().getScreenWidth(), DeviceInfo.get().getScreenHeight(false));
        /** AdsManager */
        AdsManager.initInstance(context, mMainLooperHandler);
        // picasso image loader
        if (!EncorePicasso.isInit()) {
            // DeviceInfo.get() here and in the ImageHelper call relies on DeviceInfo.init() having
            // run above. The isInit() guard avoids a second Picasso setup when Encore is created
            // again after destroyInstance().
            EncorePicasso.initPicasso(context, DeviceInfo.get().isLowRamDevice());
        }
        /** user prefs wrapper */
        mUserPrefsWrapper = UserPrefsWrapper.getInstance(context);
        /* snappy DB */
        initSnappyDb(mContext);
        /** SDK */
        initSdk(context, mSnappyDbWrapper);
        /** Gcm manager */
        GcmManager.get(context);
        // register to instance events
        EventBus.get().register(this);
        // Needs mUserPrefsWrapper and mSnappyDbWrapper, which are set above. It runs after
        // register(this), so this instance is already subscribed when the stored user is restored.
        initUserSession();
        // Bound last, once every manager the player may use has been created.
        bindMusicService();
    }

    private void initAsync() {
        // Encore initial init
        getThreadedHandler().post(new Runnable() {
            @Override
            public void run() {
                FeatureUtils.init(mContext);
            }
        });
    }

    /** Handle the logging for the whole app */
    private void initLogger() {
        // Only WARN and more severe messages are logged.
        Logger.setLoggerLevel(Logger.LoggerLevel.WARN);
    }

    private void initSnappyDb(Context context) {
        try {
            mSnappyDbWrapper = SnappyDbWrapper.initInstance(context);
        } catch (SnappydbException e) {
            Logger.wtf(TAG, "Failed to open snappy DB: " + e.getMessage());
            // Encore cannot run without SnappyDB. The exception leaves the constructor, so
            // initInstance() fails and sInstance stays null.
            mThreadHandler.getLooper().quit();
            throw new RuntimeException("Failed to open snappy DB", e);
        }
    }

    /**
     * Initialise the SDK API configuration
     */
    private void initSdk(Context context, SnappyDbWrapper snappyDb) {
        // we don't want to delete DB on the first run, only if the API changes
        String lastUsedApi = snappyDb.getLastApiEnvironment();
        // On the first run lastUsedApi is null, so nothing is reset. A reset happens only when a
        // stored name differs from API_ENV.name(), ignoring case.
        if (RESET_DB_ON_API_ENV_CHANGE && lastUsedApi != null
                && !lastUsedApi.equalsIgnoreCase(FlavorConfig.API_ENV.name())) {
            Logger.w(TAG, "API environment has changed since last boot, resetting DB..");
            // API environment has been changed, remove the old data
            DbHelper.resetDatabase(context);
        }

        // save it in snappyDB
        snappyDb.setLastApiEnvironment(FlavorConfig.API_ENV.name());
        /* deserializers */
        Map<Class, Object> fansDeserializers = new HashMap<>(2);
        // The same stock Gson is handed to both custom deserializers.
        Gson stockGson = RestClient.buildStockGson();
        // TypeDetails custom deserializer
        fansDeserializers.put(BaseTypeDetails.class, new FansTypeDetailsDeserializer(stockGson));
        // AlsatiaMedia custom deserializer
        fansDeserializers.put(AlsatiaMedia.class, new FansAlsatiaMediaDeserializer(stockGson));
        EncoreSdk.init(
                mContext, FlavorConfig.API_ENV, new FansRequestInterceptor(mContext), null,
                LoggerSdk.LoggerLevel.WARN,
                RestAdapter.LogLevel.NONE, fansDeserializers);
    }

    /**
     * Instantiate the PersistenceManager and the UserManager singletons.
     * If a user is signed in from a previous session, then queue asynchronously
     * a call to the API to make sure we have the latest version of this user profile
     */
    private void initUserSession() {
        // UserManager must exist before PersistenceManager, which receives it.
        mUserManager = UserManager.newInstance(mThreadHandler, mUserPrefsWrapper, mSnappyDbWrapper);
        mPersistenceManager = PersistenceManager.initInstance(mContext, mUserManager);
        if (mSnappyDbWrapper.hasUser()) {
            // Restores the last signed-in user with the last active context id, then asks the API
            // for a fresh profile.
            mUserManager.updateCurrentUser(mSnappyDbWrapper.getLastSignedInUser(),
                    mSnappyDbWrapper.getLastActiveContextId());
            mUserManager.requestUserInfoUpdate();
        }
    }

    private void cleanUp() {
        EventBus.get().unregister(this);
        // Drops runnables that are still waiting, so none run against a later instance.
        sQueuedRunnables.clear();
        // stop connectivity receiver
        ConnectivityWire.getInstance().stop(getAppContext());
        // destroy Library system
        if (mLibraryDataManager != null) {
            mLibraryDataManager.stopAndDestroy();
        }
        // destroy Persistence system
        if (mPersistenceManager != null) {
            mPersistenceManager.stopAndDestroyInstance();
        }
        // destroy UserManager singleton
        UserManager.destroyInstance();
        // unbind service
        unbindMusicService();
        // dispose the event bus
        EventBus.dispose();
        // stop the background handler thread
        if (mThreadHandler != null) {
            mThreadHandler.getLooper().quit();
        }
    }

    public void setPendingDeepLink(DeepLinkTarget target) {
        this.mPendingDeepLink = target;
    }

    /** SIGNIN / SIGNOUT */

    public void signIn(UserPojo signingInUser, String signingInEmail,
                       boolean socialSignIn, boolean isAfterSignUp) {
        // The email is required; signingInUser must also be non-null, since getId() is called on
        // it.
        if (signingInEmail == null) {
            throw new IllegalArgumentException("The email used by the user to login is required");
        }
        String newUserId = signingInUser.getId();
        // there might be an existing user
        String lastUserId = mSnappyDbWrapper.getLastSignInUserId();
        // False when no user signed in before (lastUserId null), so a first sign-in keeps the DB.
        // For example, a stored id "a" and a new id "b" wipe the DB; "a" and "a" keep it.
        boolean isNewUserSignIn = lastUserId != null && !lastUserId.equals(newUserId);
        // save the email used for sign in (only if not logging in via social network)
        mSnappyDbWrapper.setLastSignInEmail(socialSignIn ? null : signingInEmail);
        if (isNewUserSignIn) {
            Logger.d(TAG, "New user signing in, erasing DB and media files..");
            // user is not the same: delete all media files and data stored locally
            DbHelper.resetDatabase(mContext);
            mPersistenceManager.removeAllOfflineMediaFiles(false);
        } else {
            Logger.d(TAG, "Same user signing in: preserving DB..");
        }
        // set user-mail for crashlytics
        FabricHelper.storeSessionString("userMail", signingInEmail);
        // register sign in stats
        StatsMgr.get().registerSignIn(newUserId, signingInEmail, signingInUser.getName(), socialSignIn, isAfterSignUp);
        // update current user
        mUserManager.updateCurrentUser(signingInUser, null);
    }

    /**
     * Sign out the current user, keeping the DB and the music files stored in the device
     */
    public void signOut() {
        signOutInternal(false, false);
    }

    public void signOut(boolean removeOfflineSongs, boolean resetDatabase) {
        signOutInternal(removeOfflineSongs, resetDatabase);
    }

    /**
     * The music service is unbound first so it can stop, then notifications are cleared. The
     * current user is set to null last, after local data has been handled.
     */
    private void signOutInternal(boolean removeOfflineSongs, boolean resetDatabase) {
        FabricHelper.log("Signing out: remove offline songs? " + removeOfflineSongs + "; reset DB? " + resetDatabase);
        Logger.d(TAG, "Signing out: remove offline songs? " + removeOfflineSongs + "; reset DB? " + resetDatabase);
        // unbind music service to allow it to stop
        unbindMusicService();
        // cancel the notification area & its notification
        NotificationManagerCompat.from(mContext).cancelAll();
        // clean up the fragment state keeper
        FragmentStateKeeper.getInstance().cleanUpAllState();
        // clean up all persistence data (queue of pending download requests, + pending deletions)
        if (mPersistenceManager != null) {
            mPersistenceManager.stopAndReset();
        }
        if (mLibraryDataManager != null) {
            mLibraryDataManager.removeAllOfflineData(resetDatabase, removeOfflineSongs, mContext);
        }

        // register signout for stats
        StatsMgr.get().registerSignOut();
        // sign out user
        mUserManager.updateCurrentUser(null, null);
    }

    public void bindMusicService() {
        Intent startService = new Intent(getAppContext(), PlayerService.class);
        // BIND_AUTO_CREATE creates PlayerService if it is not running and keeps it alive while
        // bound.
        getAppContext().bindService(startService, mPlayerServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Context.unbindService throws IllegalArgumentException for a connection that is not bound.
     * That lets signOut and cleanUp both call this safely whatever the binding state.
     */
    public void unbindMusicService() {
        try {
            getAppContext().unbindService(mPlayerServiceConnection);
        } catch (IllegalArgumentException ignored) {
            // service was not bound
        }
    }

    /**
     * Runs the runnable at once on the caller's thread if Encore is initialised. Otherwise it
     * waits in sQueuedRunnables until initInstance() runs it on the initialising thread.
     */
    public static void post(@NonNull Runnable runnable) {
        if (isInit()) {
            runnable.run();
        } else {
            sQueuedRunnables.add(runnable);
        }
    }

    private static void runQueuedRunnables() {
        // Runs in insertion order, because ArrayDeque iterates first to last.
        for (Runnable runnable : sQueuedRunnables) {
            runnable.run();
        }
    }

    /**************/
    /** EVENTS */
    /**************/

    /**
     * Gets called when a user signs out
     * @param ev
     */
    @Subscribe
    public void onUserSignOut(UserSignOutEv ev) {
        // A null old user means nobody was signed in, so GCM sign-out and the API logout are
        // skipped. The manager teardown below still runs.
        UserPojo old = ev.getUser();
        if (old != null) {
            // not null is if a user was actually signed in
            // sign out GCM
            GcmManager.get(mContext).onUserSignOut();
            // Sign out from the API
            LogoutBody logoutBody = new LogoutBody(old.getAccessToken());
            // The logout uses the outgoing user's access token; the result goes only to a
            // DebugCallback.
            EncoreSdk.get().getRestClient().getAccount().logout(logoutBody, new DebugCallback<>("SignOut"));
        }

        // destroy all managers
        if (mPersistenceManager != null) {
            mPersistenceManager.stopAndReset();
        }
        if (mLibraryDataManager != null) {
            mLibraryDataManager.stopAndDestroy();
        }
        if (mPlayCountManager != null) {
            mPlayCountManager.stopAndDestroy();
        }
        if (mSocialManager != null) {
            mSocialManager.destroy();
        }
    }

    @Subscribe
    public void onUserSignIn(UserSignInEv ev) {
        UserPojo newUser = ev.getUser();
        // set the access token for our Sdk
        EncoreSdk.get().setAccessToken(newUser != null ? newUser.getAccessToken() : null);
        // These managers are created per signed-in user and torn down in onUserSignOut.
        if (newUser != null) {
            // not null is if a user was actually signed in
            String id = newUser.getId();
            // instantiate the social manager
            mSocialManager = SocialManager.initInstance();
            // init the LibraryDataManager singleton
            mLibraryDataManager = LibraryDataManager.initInstance(
                    EncoreSdk.get(), mPersistenceManager, mUserPrefsWrapper, getThreadedHandler());
            // init the play count manager instance
            mPlayCountManager = PlayCountManager.initInstance(
                    mContext, EncoreSdk.get(), newUser.getId(), mSnappyDbWrapper, getThreadedHandler());
            // sign in GCM
            GcmManager.get(mContext).onUserSignIn(id, mUserPrefsWrapper);
        }
    }

    @Subscribe
    public void onUserDataChanged(UserDataChangedEv ev) {
        UserPojo old = ev.getOldUser();
        UserPojo newUser = ev.getNewUser();
        // A sync is forced only when premium status flips, and only if a LibraryDataManager
        // exists.
        if (SdkHelper.User.isPremiumUser(old) != SdkHelper.User.isPremiumUser(newUser)) {
            // user's subscription plan changed: force sync
            if (mLibraryDataManager != null) {
                Logger.d(TAG, "User's subscription plan changed to: " + mUserManager.getUserSubscription() + ". Forcing sync to run");
                mLibraryDataManager.syncChanges(true);
            }
        }
    }

    @Subscribe
    public void onContextChange(ContextChangeEv ev) {
        // user changed current context, reset social info
        if (mSocialManager != null) {
            // Social info is tied to the current context, so it is reset whenever the context
            // changes.
            mSocialManager.reset();
        }
    }
}
