/*
 * Song list adapter for a single album: it reuses the song adapter's list handling, but builds
 * each row with the album's color, uses a numbered light row layout and shows no header.
 */
package com.alsatia.encore.ui.adapters;

import android.view.View;

import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.encore.R;
import com.alsatia.encore.ui.adapters.viewholders.AlbumSongViewHolder;
import com.alsatia.encore.ui.adapters.viewholders.base.SongViewHolder;
import com.alsatia.encore.utils.SortUtils;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class AlbumSongsAdapter extends SongsAdapter {

    /**
     * Set once by the constructor; rows built afterwards receive it.
     */
    private int mAlbumColor = -1;

    public AlbumSongsAdapter(int albumColor){
        this(albumColor, new ArrayList<PlayablePojo>(1));
    }

    public AlbumSongsAdapter(int albumColor, @NotNull ArrayList<PlayablePojo> items){
        // The sort option comes from the user's saved sort setting, and no comparator is passed.
        super(items, SortUtils.getUserSortForList(null, 4), null);
        mAlbumColor = albumColor;
    }

    @Override
    protected SongViewHolder generateSongViewHolder(View view){
        // Each row holder receives the album color given at construction.
        return new AlbumSongViewHolder(view, 0, mAlbumColor);
    }

    @Override
    public int getHeaderItemCount() {
        // We don't want a header for the album song list
        return 0;
    }

    @Override
    protected int getItemViewResId() {
        return R.layout.view_numbered_song_list_item_light;
    }
}
