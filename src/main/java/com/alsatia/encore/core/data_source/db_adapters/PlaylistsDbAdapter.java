/*
 * Binds playlist rows from the database to list cells. Each bind converts the row to a
 * FansPlaylistPojo, loads its cover, and shows the title, a pluralised song count and an
 * offline-sync marker. Unlike the album and artist adapters, it needs no Context and does no
 * prefetching.
 */
package com.alsatia.encore.core.data_source.db_adapters;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alsatia.encore.R;
import com.alsatia.encore.storage.dbflow.factories.PlaylistFactory;
import com.alsatia.encore.storage.dbflow.models.PlaylistDb;
import com.alsatia.encore.ui.adapters.pojo.FansPlaylistPojo;
import com.alsatia.encore.ui.adapters.viewholders.PlaylistViewHolder;
import com.alsatia.encore.utils.AppUtils;
import com.alsatia.encore.utils.picasso.EncorePicasso;
import com.alsatia.encore.utils.sdk.FansSdkHelper;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.squareup.picasso.Target;

public class PlaylistsDbAdapter extends AbstractDbAdapter<PlaylistDb, PlaylistViewHolder> {

    public PlaylistsDbAdapter(){
        super(PlaylistDb.class);
    }

    public PlaylistsDbAdapter(int cacheSize, Condition... conditions){
        super(PlaylistDb.class, cacheSize, conditions);
    }

    @Override
    protected boolean adapterHasStableIds() {
        return true;
    }

    @Override
    protected long getContentItemStableId(int contentPos, int adapterPos) {
        // Stable ids come from the row id through AppUtils.hash, not from list position.
        return AppUtils.hash(getContentModel(contentPos).id);
    }

    @Override
    public PlaylistViewHolder generateContentViewHolder(ViewGroup parent, int viewType) {
        return new PlaylistViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_playlist_list_item, parent, false), viewType);
    }

    @Override
    public void onBindContentItemViewHolder(PlaylistDb item, PlaylistViewHolder holder, int position) {
        final FansPlaylistPojo playlist = PlaylistFactory.getFansPlaylistPojo(item);
        // RGB_565 stores two bytes per pixel with no alpha, which is half the memory of the
        // default ARGB_8888.
        EncorePicasso.get().load(FansSdkHelper.Playlist.getItemCoverResId(playlist))
                .config(Bitmap.Config.RGB_565)
                .placeholder(R.drawable.ph_playlist)
                .error(R.drawable.ph_playlist)
                .into((Target) holder.playlistCover);

        holder.playlistTitle.setText(playlist.getTitle());

        final int totalEntries = playlist.getTotalEntries();
        // getQuantityString picks the plural form for totalEntries and also formats the number in:
        // 1 takes the singular form and 5 takes the plural one.
        final String itemsNum = holder.playlistOverview.getResources().getQuantityString(R.plurals.fans_android_songs_num, totalEntries, totalEntries);
        holder.playlistOverview.setText(itemsNum);

        // GONE frees the marker's layout space when the playlist is not synced for offline use.
        holder.synced.setVisibility(item.syncedForOffline ? View.VISIBLE : View.GONE);

    }
}
