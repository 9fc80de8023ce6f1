/*
 * Tracks whether the app is in the background by combining three flags: screen on, screen locked,
 * and whether the app's UI is drawing. A broadcast receiver, once registered on a Context, feeds
 * screen and unlock events into the first two, while callers report drawing through
 * setAppUiDrawing. Each setter changes its flag only when the value differs, then recomputes the
 * derived state, which posts an AppBackgroundChangeEv on the main thread only when that state
 * flips. The state starts as background with the UI not drawing, so foreground is reported only
 * after setAppUiDrawing(true) with the screen on and unlocked.
 */
package com.alsatia.encore.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.alsatia.encore.core.bus.EventBus;
import com.alsatia.encore.core.bus.events.AppBackgroundChangeEv;

public class BackgroundCheckerHelper {

    private static final String TAG = BackgroundCheckerHelper.class.getSimpleName();



    private final BroadcastReceiver mScreenStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case Intent.ACTION_SCREEN_ON:
                    setScreenOn(true, true);
                    break;

                case Intent.ACTION_SCREEN_OFF:
                    // Turning the screen off also marks it locked. Turning it back on does not
                    // clear the lock, so the app stays in the background until ACTION_USER_PRESENT
                    // arrives.
                    setScreenOn(false, true);
                    break;

                case Intent.ACTION_USER_PRESENT:
                    setScreenLocked(false);
                    break;

                default:
                    break;
            }


        }
    };

    private boolean screenOn = true;
    private boolean screenLocked = false;
    private boolean appUiDrawing = false;
    /**
     * Cached derived value, compared on each update so listeners hear only transitions. It starts
     * as true, which matches the initial flags because appUiDrawing starts false.
     */
    private boolean isAppInBackground = true;


    /**
     * Changes only the screen flag and leaves screenLocked as it is.
     */
    public void setScreenOn(final boolean newScreenOn) {
        if (newScreenOn != screenOn) {
            screenOn = newScreenOn;

            updateIsAppInBackground();
        }
    }


    /**
     * The lock is set only when the screen actually turns off. Turning the screen on never unlocks
     * it.
     */
    public void setScreenOn(final boolean newScreenOn, final boolean lockScreenIfScreenIsTurnedOffToo) {
        if (newScreenOn != screenOn) {
            screenOn = newScreenOn;
            if (lockScreenIfScreenIsTurnedOffToo == true) {
                if (screenOn == false) {
                    screenLocked = true;
                }
            }

            updateIsAppInBackground();
        }
    }


    public void setScreenLocked(final boolean newScreenLocked) {
        if (newScreenLocked != screenLocked) {
            screenLocked = newScreenLocked;

            updateIsAppInBackground();
        }
    }


    public void setAppUiDrawing(final boolean newAppUiDrawing) {
        if (newAppUiDrawing != appUiDrawing) {
            appUiDrawing = newAppUiDrawing;

            updateIsAppInBackground();
        }
    }


    public boolean isAppInBackground() {
        return isAppInBackground;
    }


    public boolean isAppInForeground() {
        return !isAppInBackground;
    }



    public void registerBroadcastReceiver(final Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);

        // Until this runs, only direct calls to the setters change the flags.
        context.registerReceiver(mScreenStateReceiver, filter);
    }

    private void unregisterBroadcastReceiver(final Context context) {
        try {
            context.unregisterReceiver(mScreenStateReceiver);
        } catch (IllegalArgumentException e) {
            // receiver was not registered
        }
    }




    // The app counts as in the background unless the screen is on, unlocked and the UI is drawing
    private void updateIsAppInBackground() {
        // Keeps the old value so nothing is posted when it does not change. For example, the
        // screen turning off while the UI is not drawing gives true before and after, so no event
        // is sent.
        final boolean prevIsAppInBackground = this.isAppInBackground;

        this.isAppInBackground = !screenOn || screenLocked || !appUiDrawing;
        if (prevIsAppInBackground != isAppInBackground) {
            Logger.i(TAG, "App is now in the " + (isAppInBackground ? "background" : "foreground"));
            EventBus.get().postOnMainThread(new AppBackgroundChangeEv(isAppInBackground));
        }
    }
}
