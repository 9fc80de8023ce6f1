package com.alsatia.encore.core;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.multidex.MultiDexApplication;

import com.alsatia.android.encoreui.utils.BackgroundCheckerHelper;
import com.alsatia.encore.core.bus.EventBus;
import com.alsatia.encore.core.bus.events.AppBackgroundChangeEv;
import com.alsatia.encore.storage.dbflow.DbHelper;
import com.alsatia.encore.utils.FabricHelper;
import com.alsatia.encore.utils.Logger;
import com.alsatia.encore.utils.pojo.UiState;
import com.alsatia.encore.utils.stats.StatsMgr;

import net.danlew.android.joda.JodaTimeAndroid;

/**
 * The Application object. Sets up crash reporting, offers a helper to initialise the
 * {@link com.alsatia.encore.core.Encore} system, and keeps track of the app's state (background/foreground).
 */
public class EncoreApp extends MultiDexApplication {
	public static final String TAG = EncoreApp.class.getSimpleName();

	/* object which handles the state (background/foreground) */
    private static BackgroundCheckerHelper bgCheckerHelper;
    /** The UI state (kept across UI recreation) */
    private static UiState sUiState;
	
	@Override
	public void onCreate() {
		super.onCreate();
        // logging & crashlytics
        FabricHelper.init(EncoreApp.this);
		// init background checker
		initBackgroundChecker();
        // track when the app's UI gets hidden
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // ComponentCallbacks2 only exists from API 14, hence the version check.
            registerComponentCallbacks(new ComponentCallbacks2() {
                @Override
                public void onTrimMemory(int level) {
                    // TRIM_MEMORY_UI_HIDDEN is delivered when all of the app's UI has gone out of
                    // view, so the app is marked as no longer drawing.
                    if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
                        setIsAppUiDrawing(false);
                    }
                }

                @Override
                public void onConfigurationChanged(Configuration newConfig) {
                }

                @Override
                public void onLowMemory() {
                }
            });
        }
    }

    /**
     * Initialises stats, the database, Joda time and the Encore system instance
     */
    public static void initEncoreInstanceHelper(Context context) {
        // init analytics
        StatsMgr.init(context);
        // init Database instance
        DbHelper.initDbFlow(context);
        // gives the JodaTimeAndroid init() a valid context object
        JodaTimeAndroid.init(context);
        // create the Encore single instance
        Encore.initInstance(context);
    }

	public static boolean isInBackground () {
		// bgCheckerHelper is only set in onCreate(), so these static helpers must not be called
		// before the Application is created.
		return bgCheckerHelper.isAppInBackground();
	}

    public static boolean isInForeground () {
        return bgCheckerHelper.isAppInForeground();
    }

    /** Notifies our {@link #bgCheckerHelper} object that the app has started/completed drawing its Ui */
    public static void setIsAppUiDrawing(boolean appUiDrawing) {
        bgCheckerHelper.setAppUiDrawing(appUiDrawing);
    }

    /**
     * Passing null resets the state, which getUiState() then reports as null.
     */
    public static synchronized void setUiState(@Nullable UiState uiState) {
        sUiState = uiState;
    }

    /** @return the current UI state (or null, if it was reset) */
    @Nullable
    public static UiState getUiState() {
        return sUiState;
    }

	/**
	 * Method responsible for initializing the {@code bgCheckerHelper} object
	 */
	private void initBackgroundChecker() {
		// The listener relays each background/foreground change as an AppBackgroundChangeEv posted
		// on the main thread.
		bgCheckerHelper = new BackgroundCheckerHelper(new BackgroundCheckerHelper.BackgroundStateChangeListener() {
			@Override
			public void onBackgroundStateChange(boolean isAppInBackground) {
				Logger.i(TAG, "App is now in the " + (isAppInBackground ? "background" : "foreground"));
				EventBus.get().postOnMainThread(new AppBackgroundChangeEv(isAppInBackground));
			}
		});
		// The receiver is registered with the Application, so it lives as long as the process.
		bgCheckerHelper.registerBroadcastReceiver(EncoreApp.this);
	}
}
