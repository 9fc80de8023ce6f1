/*
 * Song list variant that keeps the SongsAdapter flow but uses HashtagSongViewHolder rows, inflates
 * them from a different layout, and shows no sort header.
 */
package com.alsatia.encore.ui.adapters;

import android.view.View;

import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.encore.R;
import com.alsatia.encore.ui.adapters.viewholders.base.SongViewHolder;
import com.alsatia.encore.ui.adapters.viewholders.hashtags.HashtagSongViewHolder;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class HashtagSongsAdapter extends SongsAdapter {

    /**
     * Implicitly runs SongsAdapter(), which starts from an empty list.
     */
    public HashtagSongsAdapter() {}

    public HashtagSongsAdapter(@NotNull ArrayList<PlayablePojo> items) {
        super(items);
    }

    @Override
    protected SongViewHolder generateSongViewHolder(View view) {
        return new HashtagSongViewHolder(view, 0);
    }

    @Override
    protected int getItemViewResId() {
        return R.layout.view_cover_song_item_light;
    }

    /**
     * Returning zero removes the sort header that SongsAdapter would otherwise add whenever
     * content exists.
     */
    @Override
    public int getHeaderItemCount() {
        return 0;
    }

}
