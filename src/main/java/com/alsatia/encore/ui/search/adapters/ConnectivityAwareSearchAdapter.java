/*
 * Search-list base for adapters that react to network changes. On construction it reads the
 * current connection state from ConnectivityWire and registers itself on the event bus.
 * ConnectionChangeEv events then reach onConnectivityChanged(ConnectionChangeEv), which passes
 * only actual changes to the subclass hook. Owners must call stopAndCleanUp to unregister, as
 * SongSearchActivity does in onDestroy.
 */
package com.alsatia.encore.ui.search.adapters;

import android.content.Context;

import com.alsatia.android.encoreui.search.SearchAdapter;
import com.alsatia.android.sdk.utils.Filterable;
import com.alsatia.encore.core.bus.EventBus;
import com.alsatia.encore.core.bus.events.ConnectionChangeEv;
import com.alsatia.encore.core.bus.wires.ConnectivityWire;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public abstract class ConnectivityAwareSearchAdapter<ContentType extends Filterable> extends SearchAdapter<ContentType> {
    /**
     * Last connection state seen, used to filter out repeated events.
     */
    private boolean mNetworkConnected;

    public ConnectivityAwareSearchAdapter(Context context, @NotNull ArrayList<ContentType> content) {
        super(context, content);
        init();
    }

    private void init(){
        mNetworkConnected = ConnectivityWire.getInstance().isNetworkConnected();
        EventBus.get().register(this);
    }

    public void stopAndCleanUp(){
        EventBus.get().unregister(this);
    }

    protected abstract void onConnectivityChanged(boolean isNetworkConnected);

    @Subscribe
    public void onConnectivityChanged(ConnectionChangeEv ev){
        // Example: stored true and an event with true does nothing; an event with false flips the
        // field to false and calls the hook with false, and a second false event is then ignored.
        if (ev.isConnected() != mNetworkConnected){
            mNetworkConnected = !mNetworkConnected;
            onConnectivityChanged(mNetworkConnected);
        }
    }
}
