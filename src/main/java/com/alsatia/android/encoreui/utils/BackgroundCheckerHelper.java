package com.alsatia.android.encoreui.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

/**
 * Using a central class to decide about the pause of the app comes down to:
 *
 * - On screen locked, we just intercept "ACTION_USER_PRESENT"
 * - On call incoming, the screen is turned on. On call ended / rejected, if user wants to use phone, he will have to enter passcode, so screen is locked and we'll have another "ACTION_USER_PRESENT" (if not, it is some bug and app will be resumed / paused incorrectly)
 * - When screen off, we would like to pause
 * - When onPause(), we also pause the app
 *
 * All of this in order to minimize App Resume (we only resume when the user really expects the app to resume)
 */
public class BackgroundCheckerHelper {

    private static final String TAG = BackgroundCheckerHelper.class.getSimpleName();
    /**
     * Kept false, so a screen-off event only clears screenOn. screenLocked changes only through
     * setScreenLocked or ACTION_USER_PRESENT.
     */
    private static final boolean LOCK_SCREEN_IF_SCREEN_OFF = false;

    public interface BackgroundStateChangeListener {
        void onBackgroundStateChange(boolean isAppInBackground);
    }

    BackgroundStateChangeListener mListener;
    // Use a broadcast receiver to listen to intents relative to the screen
    private final BroadcastReceiver mScreenStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the three actions registered below reach this receiver. A switch on a null
            // action string would throw.
            switch (intent.getAction()) {
                case Intent.ACTION_SCREEN_OFF:
                    setScreenOn(false);
                    break;
                case Intent.ACTION_SCREEN_ON:
                    setScreenOn(true);
                    break;
                // No broadcast is handled for locking, only for unlocking, so setting screenLocked
                // to true is up to callers of setScreenLocked.
                case Intent.ACTION_USER_PRESENT:
                    setScreenLocked(false);
                    break;
            }
        }
    };

    private boolean screenOn = true;
    private boolean screenLocked = false;
    private boolean appUiDrawing = false;
    /**
     * Starts in the background because appUiDrawing starts false. It flips to the foreground only
     * after setAppUiDrawing(true) while the screen is on and unlocked.
     */
    private boolean isAppInBackground = true;

    public BackgroundCheckerHelper(BackgroundStateChangeListener listener) {
        mListener = listener;
    }

    /**
     * Passes false, so turning the screen off never marks it locked.
     */
    public void setScreenOn(boolean screenOn) {
        setScreenOnInternal(screenOn, false);
    }

    public void setScreenLocked(boolean screenLocked) {
        if (screenLocked != this.screenLocked) {
            this.screenLocked = screenLocked;
            updateIsAppInBackground();
        }
    }

    public void setAppUiDrawing(boolean appUiDrawing) {
        if (appUiDrawing != this.appUiDrawing) {
            this.appUiDrawing = appUiDrawing;
            updateIsAppInBackground();
        }
    }

    /**
     * @return true if App is in background
     */
    public boolean isAppInBackground() {
        return isAppInBackground;
    }

    public boolean isAppInForeground() {
        return !isAppInBackground;
    }

    /**
     * Registers a broadcast receiver listening to intents for screen turning on, off or unlocked.
     * Must be called (and used) in an Activity.onCreate(), so it can be unregistered when the activity is destroyed.
     */
    public void registerBroadcastReceiver(Context context) {
        final IntentFilter screenStateFilter = new IntentFilter();
        screenStateFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenStateFilter.addAction(Intent.ACTION_USER_PRESENT);
        context.registerReceiver(mScreenStateReceiver, screenStateFilter);
    }

    /**
     * Unregisters the broadcast receiver. Must be called in an Activity.onDestroy()
     */
    public void unregisterBroadcastReceiver(Context context) {
        // Unregistering a receiver that is not registered throws IllegalArgumentException.
        // Ignoring it lets this be called more than once.
        try {
            context.unregisterReceiver(mScreenStateReceiver);
        } catch (IllegalArgumentException e) {
            // Do nothing
        }
    }

    private void setScreenOnInternal(boolean screenOn, boolean lockScreenIfScreenOff) {
        // Repeated events with the same state are ignored.
        if (screenOn != this.screenOn) {
            this.screenOn = screenOn;
            if (lockScreenIfScreenOff) {
                if (!screenOn) {
                    screenLocked = true;
                }
            }
            updateIsAppInBackground();
        }
    }

    private void updateIsAppInBackground() {
        final boolean prevValue = isAppInBackground;
        // Foreground only when all three hold. For example, screen on and unlocked but
        // appUiDrawing false is still background.
        isAppInBackground = !screenOn || screenLocked || !appUiDrawing;
        // The listener hears only real transitions, never the same value twice in a row.
        if (prevValue != isAppInBackground) {
            if (mListener != null) {
                mListener.onBackgroundStateChange(isAppInBackground);
            } else {
                Log.d(TAG, "App is now in the " + (isAppInBackground ? "background" : "foreground"));
            }
        }
    }
}
