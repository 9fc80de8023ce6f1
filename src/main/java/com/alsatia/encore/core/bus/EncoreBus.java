package com.alsatia.encore.core.bus;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * Application-wide event bus
 */
public class EncoreBus extends Bus {
    /**
     * Bound to the main looper, so posted runnables run on the UI thread even when this bus is
     * built on a background thread.
     */
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());

    public EncoreBus() {
        super();
    }

    public EncoreBus(String identifier) {
        super(identifier);
    }

    public EncoreBus(ThreadEnforcer enforcer) {
        super(enforcer);
    }

    public EncoreBus(ThreadEnforcer enforcer, String identifier) {
        super(enforcer, identifier);
    }

    /**
     * Posts a new event on the main thread.
     * If already on the main thread the event will be dispatched immediately.
     * Otherwise it will be queued at the tail of the UI Thread's Looper queue.
     * Use this always where the original posting tread is not known to avoid the issue Otto has
     * with posting on background threads.
     * @param event event to be dispatched
     */
    public void postOnMainThread(final Object event) {
        // On the main thread, post synchronously so subscribers have run before this call returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event);
        } else {
            // Off the main thread, the event runs after work already queued on the main looper, so
            // the caller returns before any subscriber sees it.
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    post(event);
                }
            });
        }
    }
}
