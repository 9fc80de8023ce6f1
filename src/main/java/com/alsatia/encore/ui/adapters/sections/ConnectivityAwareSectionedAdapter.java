/*
 * Adapter base that caches whether the network is connected and reports only actual changes to
 * subclasses. The constructor reads the current state from ConnectivityWire before registering
 * with the EventBus, so the first incoming event is compared against a real value rather than the
 * default false.
 */
package com.alsatia.encore.ui.adapters.sections;

import com.alsatia.android.encoreui.view_holders.RecyclerViewHolder;
import com.alsatia.encore.core.bus.EventBus;
import com.alsatia.encore.core.bus.events.ConnectionChangeEv;
import com.alsatia.encore.core.bus.wires.ConnectivityWire;

/**
 * Base adapter that automatically listen to connection-state changes, and allows to
 * get info about the current network-state, while also provides a handler for
 * network changes.
 */
@SuppressWarnings("unused")
public abstract class ConnectivityAwareSectionedAdapter<ContentType, ViewHolderType extends RecyclerViewHolder> extends AbstractSectionedListAdapter<ContentType, ViewHolderType> {

    //-- Connectivity Fields --//
    //------------------------------------------//

    protected boolean mNetworkConnected;

    //-- Lifecycle --//
    //------------------------------------------//

    public ConnectivityAwareSectionedAdapter(){
        super();
        init();
    }

    private void init(){
        updateNetworkState();
        EventBus.get().register(this);
    }

    //-- Logic & Helper Methods --//
    //------------------------------------------//

    private void updateNetworkState(){
        mNetworkConnected = ConnectivityWire.getInstance().isNetworkConnected();
    }

    protected boolean isNetworkConnected(){
        return mNetworkConnected;
    }

    /**
     * Ignores events that repeat the cached state. For example, with the cache true, a
     * disconnected event flips it to false and calls the abstract handler with false, while a
     * second disconnected event does nothing.
     */
    public void onConnectivityChanged(ConnectionChangeEv ev){
        if(ev.isConnected() != mNetworkConnected){
            mNetworkConnected = !mNetworkConnected;
            onConnectivityChanged(mNetworkConnected);
        }
    }

    //-- Abstracts --//
    //------------------------------------------//

    protected abstract void onConnectivityChanged(boolean isConnected);

    //-- ProxyMethods --//
    //------------------------------------------//

    public void onStart(){
    }

    /**
     * Pair with construction: it removes the registration made in init.
     */
    public void onDestroy(){
        EventBus.get().unregister(this);
    }
}
