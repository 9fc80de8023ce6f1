/*
 * Base for list adapters that react to network changes. Each constructor seeds the known
 * connection state from ConnectivityWire and registers the adapter on the event bus. Change events
 * are reduced to real flips and then forwarded to the subclass hook. stopAndCleanUp is the
 * matching unregister call.
 */
package com.alsatia.encore.ui.adapters;

import com.alsatia.android.encoreui.view_holders.RecyclerViewHolder;
import com.alsatia.encore.core.bus.EventBus;
import com.alsatia.encore.core.bus.events.ConnectionChangeEv;
import com.alsatia.encore.core.bus.wires.ConnectivityWire;

import java.util.ArrayList;
import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

public abstract class ConnectivityAwareAdapter<ContentType, ViewHolderType extends RecyclerViewHolder>
            extends AbstractListAdapter<ContentType, ViewHolderType> {

    /**
     * The last known connection state; it is changed only when an event reports a different value.
     */
    protected boolean mNetworkConnected;

    public ConnectivityAwareAdapter() {
        super();
        init();
    }

    public ConnectivityAwareAdapter(@NotNull ArrayList<ContentType> content, int sortOption,
                                    Comparator<ContentType> comparator) {
        super(content, sortOption, comparator);
        init();
    }

    private void init() {
        mNetworkConnected = ConnectivityWire.getInstance().isNetworkConnected();
        // Every constructor registers, so each instance needs stopAndCleanUp to be unregistered.
        EventBus.get().register(this);
    }

    public void stopAndCleanUp() {
        EventBus.get().unregister(this);
    }

    public void onConnectivityChanged(ConnectionChangeEv ev) {
        // An event matching the known state is ignored. For example, a stored true plus an
        // incoming true does nothing, while a stored true plus an incoming false flips the state
        // and calls the hook with false.
        if (ev.isConnected() != mNetworkConnected) {
            // atm connected and send event is different, then either connected (and was disconnected) or disconnected (and was connected)
            mNetworkConnected = !mNetworkConnected;
            onConnectivityChanged(mNetworkConnected);
        }
    }

    protected boolean isNetworkConnected() {
        return mNetworkConnected;
    }

    //==============================================================================================
    // Abstract methods
    //==============================================================================================

    /**
     * Callback to handle connectivity changes.
     * Only called when the received state differs from the previously known one.
     */
    protected abstract void onConnectivityChanged(boolean isConnected);

}
