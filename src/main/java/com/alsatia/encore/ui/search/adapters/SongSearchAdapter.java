/*
 * Search-list adapter for songs that redraws its rows when download, media-file or connectivity
 * events arrive. It inherits bus registration and connection tracking from
 * ConnectivityAwareSearchAdapter, adds its own @Subscribe handlers, and passes one
 * PersistenceManager to every SongListVH it creates. SongSearchActivity unregisters it through
 * stopAndCleanUp in onDestroy.
 */
package com.alsatia.encore.ui.search.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.alsatia.android.encoreui.view_holders.ListViewHolder;
import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.encore.R;
import com.alsatia.encore.core.bus.events.ConnectionChangeEv;
import com.alsatia.encore.core.bus.events.DownloadsCanceledEv;
import com.alsatia.encore.core.bus.events.DownloadsStateEv;
import com.alsatia.encore.core.bus.events.MediaFileRemovedEv;
import com.alsatia.encore.core.persistence.PersistenceManager;
import com.alsatia.encore.ui.view_holders.SongListVH;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class SongSearchAdapter extends ConnectivityAwareSearchAdapter<PlayablePojo> {
    /**
     * Fetched once in the constructor and shared by all row holders.
     */
    private final PersistenceManager mPersistenceManager;

    public SongSearchAdapter(Context context, @NonNull ArrayList<PlayablePojo> content) {
        super(context, content);
        mPersistenceManager = PersistenceManager.getInstance();
    }

    @Override
    protected int getViewLayoutId(int position) {
        return R.layout.view_song_list_item;
    }

    @Override
    protected ListViewHolder<PlayablePojo> generateViewHolder(View view) {
        return new SongListVH(view, true, mPersistenceManager);
    }

    @Subscribe
    public void onDownloadStateChanged(DownloadsStateEv ev){
        // Snapshot events cause no redraw; only non-snapshot state events do.
        if (!ev.isSnapshot()){
            notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onDownloadsCanceled(DownloadsCanceledEv ev){
        notifyDataSetChanged();
    }

    @Subscribe
    public void onMediaFileRemoved(MediaFileRemovedEv ev){
        // A removal event that reports zero deletions leaves the list as it is.
        if (ev.getNumDeletions() > 0){
            notifyDataSetChanged();
        }
    }

    @Subscribe
    @Override
    public void onConnectivityChanged(ConnectionChangeEv ev) {
        super.onConnectivityChanged(ev);
    }

    @Override
    protected void onConnectivityChanged(boolean isNetworkConnected) {
        // Reached only after the base class has confirmed that the state actually changed; it then
        // redraws every row.
        notifyDataSetChanged();
    }
}
