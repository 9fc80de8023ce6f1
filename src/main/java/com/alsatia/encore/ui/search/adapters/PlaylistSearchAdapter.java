/*
 * Search-list adapter for playlists that supplies only the row layout and the view holder type
 * that SearchAdapter asks for, leaving the content and filtering to the base class.
 */
package com.alsatia.encore.ui.search.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.alsatia.android.encoreui.search.SearchAdapter;
import com.alsatia.android.encoreui.view_holders.ListViewHolder;
import com.alsatia.android.sdk.rest.pojo.playlists.PlaylistPojo;
import com.alsatia.encore.R;
import com.alsatia.encore.ui.view_holders.PlaylistListVH;

import java.util.ArrayList;

public class PlaylistSearchAdapter extends SearchAdapter<PlaylistPojo> {

    public PlaylistSearchAdapter(Context context, @NonNull ArrayList<PlaylistPojo> content) {
        super(context, content);
    }

    @Override
    protected int getViewLayoutId(int position) {
        // Every row uses the playlist list-item layout, whatever its position.
        return R.layout.view_playlist_list_item;
    }

    @Override
    protected ListViewHolder<PlaylistPojo> generateViewHolder(View view) {
        // Each inflated row view is wrapped in a new PlaylistListVH.
        return new PlaylistListVH(view);
    }
}
