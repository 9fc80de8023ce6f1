/*
 * Keeps media playback running as a bound Android service and switches it in and out of the
 * foreground as playback notifications arrive. In onCreate it builds the notification helper,
 * takes the shared PlayerManager and registers on the event bus. After that, MediaNotificationEv
 * events drive updateForeground, which in turn calls onForegroundStateChange to register or
 * unregister the media-action broadcast receiver and to show or dismiss lock-screen controls. The
 * static sIsForeground flag records the current state and lets other code read it without a
 * service reference. onDestroy undoes these steps and then releases the PlayerManager singleton.
 */
package com.alsatia.encore.core.music.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Binder;
import android.os.IBinder;

import com.alsatia.encore.core.bus.EventBus;
import com.alsatia.encore.core.bus.events.AudioFocusEv;
import com.alsatia.encore.core.bus.events.MediaNotificationEv;
import com.alsatia.encore.core.bus.events.MediaSkipEv;
import com.alsatia.encore.core.music.player.PlayerManager;
import com.alsatia.encore.core.music.receivers.MediaBroadcastReceiver;
import com.alsatia.encore.utils.FabricHelper;
import com.alsatia.encore.utils.Logger;
import com.squareup.otto.Subscribe;

public class PlayerService extends Service {

    private static final String TAG = PlayerService.class.getSimpleName();

    private static final boolean BIND_MEDIA_RECEIVER_WITH_FOREGROUND_STATE = true;

    private final IBinder mBinder = new PlayerServiceBinder();

    /**
     * Created in onCreate; every bus handler and foreground change goes through it, so it must
     * exist before the service registers on the bus.
     */
    MediaNotificationHelper mMediaNotificationHelper;
    /**
     * Replaced by a new instance each time the service goes foreground and unregistered when it
     * leaves the foreground.
     */
    MediaBroadcastReceiver mMediaBroadcastReceiver;

    /**
     * Static, so it reflects this service's state to callers of isForeground() without a binding;
     * it is set only inside updateForeground.
     */
    static boolean sIsForeground = false;

    private PlayerManager mPlayerManager;

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mMediaNotificationHelper = new MediaNotificationHelper(getApplicationContext());

        initMediaPlayer();

        EventBus.get().register(this);

        Logger.i(TAG, "== " + TAG + " created ==");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        try {
            // Unregistering first means no bus event can reach the helper or player while they are
            // being torn down below.
            EventBus.get().unregister(this);
        } catch (IllegalArgumentException ignore) {
            Logger.w(TAG, "PlayerService wasn't registered on the event bus!");
        }

        // Leaving the foreground also unregisters the receiver and clears the notification and
        // lock-screen controls before the players are released.
        updateForeground(false);
        mPlayerManager.stopAndReleasePlayers(true);
        mMediaNotificationHelper.cleanUp();

        super.onDestroy();

        // Runs after the players were stopped and released, so the next PlayerManager.get() gets a
        // fresh instance.
        PlayerManager.destroyInstance();

        Logger.i(TAG, "== " + TAG + " destroyed ==");
    }

    public static boolean isForeground() {
        return sIsForeground;
    }

    /**
     * Going foreground needs a notification from the helper; if none is ready, sIsForeground stays
     * false, so a later event with shouldShow() true retries. Going background always runs its
     * teardown, even when the service was not in the foreground.
     */
    private void updateForeground(boolean foreground) {
        if (foreground) {
            mMediaNotificationHelper.setMediaSessionActive(true);

            if (!isForeground()) {
                final Notification mediaNotification = mMediaNotificationHelper.getNotification();
                if (mediaNotification == null) {
                    String errorMsg = "Failed to go foreground because we don't have a media notification ready yet";
                    Logger.e(TAG, errorMsg);
                    FabricHelper.logException(new FabricHelper.LogException(), errorMsg);
                }
                else {
                    // 513 is the notification id passed to startForeground; the helper's
                    // notification is shown under it.
                    startForeground(513, mediaNotification);
                    onForegroundStateChange(true);
                    // Set only after startForeground succeeds and the receiver is registered.
                    sIsForeground = true;
                    Logger.d(TAG, "Started foreground");
                }
            }
        }
        else {
            stopForeground(true);
            onForegroundStateChange(false);
            sIsForeground = false;
            Logger.d(TAG, "Stopped foreground");
        }
    }

    private void initMediaPlayer() {
        mPlayerManager = PlayerManager.get();
        if(mPlayerManager.getCurrentPlayable() == null) {
            // With nothing loaded to play, the service starts in the background state, and the
            // helper's notification and lock-screen controls are cleared.
            updateForeground(false);
        }
    }

    private void onForegroundStateChange(boolean isForeground) {
        if (isForeground) {
            registerMediaActionsReceiver();
            mMediaNotificationHelper.requestLockScreenCtrl();
        }
        else {
            unregisterMediaActionsReceiver();
            mMediaNotificationHelper.setMediaSessionActive(false);
            mMediaNotificationHelper.clearNotification();
            mMediaNotificationHelper.dismissLockScreenCtrl();
        }
    }

    private void registerMediaActionsReceiver() {
        IntentFilter mediaActionsFilter = new IntentFilter();
        mediaActionsFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        mediaActionsFilter.addAction("com.alsatia.encore.intent.action.MEDIA_PLAY");
        mediaActionsFilter.addAction("com.alsatia.encore.intent.action.MEDIA_PAUSE");
        mediaActionsFilter.addAction("com.alsatia.encore.intent.action.MEDIA_STOP");
        mediaActionsFilter.addAction("com.alsatia.encore.intent.action.MEDIA_SKIP_NEXT");
        mediaActionsFilter.addAction("com.alsatia.encore.intent.action.MEDIA_SKIP_PREV");
        mediaActionsFilter.addAction("com.alsatia.encore.intent.action.MEDIA_TOGGLE_PLAY");

        mMediaBroadcastReceiver = new MediaBroadcastReceiver();
        registerReceiver(mMediaBroadcastReceiver, mediaActionsFilter);
    }

    private void unregisterMediaActionsReceiver() {
        try {
            // Android throws IllegalArgumentException for a receiver that is not registered, such
            // as when updateForeground(false) runs before any foreground period; that case is
            // ignored.
            unregisterReceiver(mMediaBroadcastReceiver);
        }
        catch (IllegalArgumentException ignore) { }
    }

    @Subscribe
    public void onMediaNotificationEv(MediaNotificationEv ev) {
        // The helper is updated before the foreground check so that getNotification() in
        // updateForeground returns the notification for this playable and state.
        mMediaNotificationHelper.updateHelper(ev.playable, ev.state);
        // Only a change between shown and not shown triggers a switch, so repeated events with the
        // same state do not restart the foreground or register a second receiver.
        if (ev.shouldShow() != isForeground()) {
        	updateForeground(ev.shouldShow());
        }
    }

    @Subscribe
    public void onSkipEvent(MediaSkipEv skipEv) {
        mMediaNotificationHelper.onSkipEvent(skipEv);
    }

    @Subscribe
    public void onAudioFocusChange(AudioFocusEv audioFocusEv) {
        if (audioFocusEv.hasFocus()) {
            mMediaNotificationHelper.requestLockScreenCtrl();
        }
        else if (!audioFocusEv.isTransient()) {
            mMediaNotificationHelper.dismissLockScreenCtrl();
        }
    }

    /**
     * Returned from onBind so that bound clients in the same process can call the service
     * directly.
     */
    public class PlayerServiceBinder extends Binder {
        public PlayerService getService() {
            return PlayerService.this;
        }
    }
}
