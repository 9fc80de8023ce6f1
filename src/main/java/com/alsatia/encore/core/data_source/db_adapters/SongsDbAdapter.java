/*
 * Binds rows of stored playables to song list items in a RecyclerView-style adapter whose data
 * loading comes from AbstractDbAdapter. Each stored row is turned into a PlayablePojo once per
 * bind; that pojo supplies the title, artist, video flag and availability, and it is also left on
 * the holder. The persistence singleton is fetched once when the adapter is built and then asked
 * for each item's offline state.
 */
package com.alsatia.encore.core.data_source.db_adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.encore.R;
import com.alsatia.encore.core.persistence.PersistenceManager;
import com.alsatia.encore.storage.dbflow.factories.PlayableFactory;
import com.alsatia.encore.storage.dbflow.models.PlayableDb;
import com.alsatia.encore.ui.adapters.viewholders.SongViewHolder;
import com.alsatia.encore.utils.AppUtils;
import com.alsatia.encore.utils.sdk.FansAvailabilityHelper;
import com.alsatia.encore.utils.sdk.FansSdkHelper;
import com.raizlabs.android.dbflow.sql.builder.Condition;

public class SongsDbAdapter extends AbstractDbAdapter<PlayableDb, SongViewHolder> {
    
    PersistenceManager mPersistenceManager;

    public SongsDbAdapter() {
        super(PlayableDb.class);
        init();
    }

    public SongsDbAdapter(int cacheSize, Condition... conditions) {
        super(PlayableDb.class, cacheSize, conditions);
        init();
    }

    /**
     * Both constructors call this, so the persistence manager is set before any bind reads it.
     */
    private void init() {
        this.mPersistenceManager = PersistenceManager.getInstance();
    }

    @Override
    protected boolean adapterHasStableIds() {
        return true;
    }

    @Override
    protected long getContentItemStableId(int contentPos, int adapterPos) {
        // The stable id comes from a hash of the row id, so the same song keeps its id when rows
        // move; two songs whose ids hash alike would share one.
        return AppUtils.hash(getContentModel(contentPos).id);
    }

    /* Songs Recycler View */
    @Override
    public SongViewHolder generateContentViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false because the list attaches the view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(this.getItemViewResId(), parent, false);
        return generateSongViewHolder(v);
    }

    /**
     * Subclasses can swap the holder type or layout through this method and getItemViewResId
     * without touching the bind logic.
     */
    protected SongViewHolder generateSongViewHolder(View origin) {
        return new SongViewHolder(origin);
    }

    protected int getItemViewResId() {
        return R.layout.view_song_list_item;
    }

    @Override
    public void onBindContentItemViewHolder(final PlayableDb playableDb, SongViewHolder holder, int position) {
        final PlayablePojo playablePojo = PlayableFactory.getPlayablePojo(playableDb);

        holder.songTitle.setText(FansSdkHelper.Playable.getDisplayTitle(playablePojo));
        holder.songArtist.setText(FansSdkHelper.Playable.getDisplayArtist(playablePojo));
        holder.setHasVideo(FansSdkHelper.Playable.hasVideoStream(playablePojo));

        PersistenceManager.OfflineState offlineState = mPersistenceManager.getPlayableOfflineState(playablePojo);
        holder.setOfflineState(offlineState);

        holder.playable = playablePojo;
        // The title is greyed out when the song can't be played, and whether the copy is fully
        // offline is passed into the availability check.
        holder.songTitle.setEnabled(FansAvailabilityHelper.isAvailableForPlayback(playablePojo, offlineState == PersistenceManager.OfflineState.OFFLINE));
    }
}
