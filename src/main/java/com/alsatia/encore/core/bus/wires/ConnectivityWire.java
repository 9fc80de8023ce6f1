/*
 * Keeps one process-wide object that turns Android connectivity broadcasts into bus events.
 * initInstance creates or reuses the static instance. start reads the current network state and
 * registers with the bus and for broadcasts; stop undoes both. Each broadcast replaces the cached
 * ConnectionChangeEv, posts it and may also post a ConnectivityRecoveredEv. The query methods
 * answer from that cached event or from the ConnectivityManager.
 */
package com.alsatia.encore.core.bus.wires;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.support.annotation.NonNull;

import com.alsatia.encore.core.bus.EventBus;
import com.alsatia.encore.core.bus.events.ConnectionChangeEv;
import com.alsatia.encore.core.bus.events.ConnectivityRecoveredEv;
import com.alsatia.encore.utils.Logger;
import com.squareup.otto.Produce;

/**
 * Wire class which produces network connection events when they
 * occur.
 */
public class ConnectivityWire {

    //-----------------------------------------------------------------
    // Statics / Singleton
    //-----------------------------------------------------------------
    private static final String TAG = ConnectivityWire.class.getSimpleName();

    private static ConnectivityWire sInstance;
    /**
     * Fetched once in the constructor and shared afterwards; the receiver and isMeteredConnection
     * depend on it being set.
     */
    private static ConnectivityManager sConnectivityManager;

    /**
     * Creates the instance, or starts the existing one if requested and not started yet.
     *
     * Returns the init created/retrieved instance.
     */
    public static ConnectivityWire initInstance(Context context, boolean setupConnectivity) {
        // On later calls the passed context is ignored, and the stored one is used to start if
        // requested and not yet started. A false flag never stops a running instance.
        if (sInstance != null) {
            Logger.w(TAG, "ConnectivityWire was already init");
            if (setupConnectivity && !sInstance.mIsStarted) {
                sInstance.start(sInstance.mContext);
            }
            return sInstance;
        }

        sInstance = new ConnectivityWire(context, setupConnectivity);
        return sInstance;
    }

    public static ConnectivityWire getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("ConnectivityWire not init yet");
        }
        return sInstance;
    }

    //-----------------------------------------------------------------
    // Data
    //-----------------------------------------------------------------
    private ConnectionChangeEv mConnectionChangeEv;
    private boolean mIsStarted = false;
    /**
     * True when the last reading was neither connected nor connecting; the receiver uses it to
     * detect recovery.
     */
    private boolean mLostConnectivity = false;
    private Context mContext;

    //-----------------------------------------------------------------
    // Constructor
    //-----------------------------------------------------------------
    private ConnectivityWire(@NonNull Context context, boolean setupConnectivity) {
        // The static instance keeps the application context, not the caller's possibly short-lived
        // one.
        mContext = context.getApplicationContext();
        if (sConnectivityManager == null) {
            sConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        if (setupConnectivity) {
            start(mContext);
        }
    }

    public void start(@NonNull Context context) {
        // Init with current info
        mConnectionChangeEv = new ConnectionChangeEv(sConnectivityManager.getActiveNetworkInfo());
        mLostConnectivity = !mConnectionChangeEv.isConnectedOrConnecting();

        // Register for changes
        EventBus.get().register(this);
        context.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        mIsStarted = true;
    }

    /**
     * Expects start to have run, since it removes the receiver and bus registration that start
     * added. Pass the context start registered with. Afterwards the cached event is null, so the
     * connected, mobile and fast checks report false.
     */
    public void stop(@NonNull Context context) {
        context.unregisterReceiver(mReceiver);
        EventBus.get().unregister(this);

        mConnectionChangeEv = null;
        mLostConnectivity = false;
        mIsStarted = false;
    }

    //-----------------------------------------------------------------
    // "Bus" handling
    //-----------------------------------------------------------------
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mConnectionChangeEv = new ConnectionChangeEv(sConnectivityManager.getActiveNetworkInfo());
            EventBus.get().post(mConnectionChangeEv);

            // The flag must be read before the update below. Example: after an offline reading the
            // flag is true. A later connected broadcast posts the change event, then the recovery
            // event, then clears the flag. A connecting-only broadcast posts no recovery but still
            // clears it.
            if (mLostConnectivity && mConnectionChangeEv.isConnected()) {
                EventBus.get().post(new ConnectivityRecoveredEv());
            }

            mLostConnectivity = !mConnectionChangeEv.isConnectedOrConnecting();
        }
    };

    /**
     * Produces the latest connection event for new subscribers
     */
    @Produce
    public ConnectionChangeEv getConnectionChangeEv() {
        // Otto calls this for newly registered subscribers; it returns null before start or after
        // stop.
        return mConnectionChangeEv;
    }

    //-----------------------------------------------------------------
    // Public utils
    //-----------------------------------------------------------------
    public boolean isNetworkConnected() {
        return mConnectionChangeEv != null && mConnectionChangeEv.isConnected();
    }

    public boolean isMeteredConnection() {
        // Reads the manager directly rather than the cached event; below API 16 it reports
        // unmetered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return sConnectivityManager.isActiveNetworkMetered();
        } else {
            return false;
        }
    }

    public boolean isMobileConnection() {
        return mConnectionChangeEv != null && mConnectionChangeEv.isMobileConnection();
    }

    /**
     * Returns true if connected and the connection type is not one of
     * the types 3, 4 or 1.
     */
    public boolean isFastConnection() {
        if (mConnectionChangeEv != null) {
            int connectionType = mConnectionChangeEv.getConnectionType();

            // A type outside the excluded ones still yields false while disconnected, because
            // isNetworkConnected is checked last.
            return connectionType != 3
                    && connectionType != 4
                    && connectionType != 1 && isNetworkConnected();
        }
        return false;
    }

    //-----------------------------------------------------------------
    // Leak prevention
    //-----------------------------------------------------------------
    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        // Acts only while still started, and any exception from stop is swallowed so finalization
        // continues.
        if (mIsStarted) {
            Logger.w(TAG, "Object GCed without proper shutdown..attempting to clean up");
            try {
                stop(mContext);
            } catch (Exception e) {
                // Best effort clean up
            }
        }
    }
}
