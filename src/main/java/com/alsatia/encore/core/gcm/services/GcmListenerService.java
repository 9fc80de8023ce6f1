/*
 * Receives GCM messages and, only when GcmManager reports push as enabled, has a
 * GcmNotificationHelper post the notification and then posts a PushReceivedEv on the main thread.
 * When push is disabled, the message is dropped without a notification or an event.
 */
package com.alsatia.encore.core.gcm.services;

import android.os.Bundle;

import com.alsatia.encore.core.bus.EventBus;
import com.alsatia.encore.core.bus.events.PushReceivedEv;
import com.alsatia.encore.core.gcm.GcmManager;
import com.alsatia.encore.core.gcm.helpers.GcmNotificationHelper;

public class GcmListenerService extends com.google.android.gms.gcm.GcmListenerService {

    public static final String TAG = GcmListenerService.class.getSimpleName();

    GcmNotificationHelper mHelper;

    @Override
    public void onMessageReceived(String from, Bundle bundle) {
        if (GcmManager.arePushEnabledNoState(getApplicationContext())) {
            getHelper().handleNotification(from, bundle);

            // Notify listeners that a push was received
            EventBus.get().postOnMainThread(new PushReceivedEv());
        }
    }

    public GcmNotificationHelper getHelper() {
        if(mHelper == null) {
            // Created on the first message and reused for later ones.
            mHelper = new GcmNotificationHelper(this);
        }
        return mHelper;
    }
}
