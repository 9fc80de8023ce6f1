/*
 * Search-list adapter for albums that supplies only the two hooks SearchAdapter asks for, the row
 * layout and the view holder type, and leaves the content and filtering to the base class.
 */
package com.alsatia.encore.ui.search.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.alsatia.android.encoreui.search.SearchAdapter;
import com.alsatia.android.encoreui.view_holders.ListViewHolder;
import com.alsatia.android.sdk.rest.pojo.AlbumPojo;
import com.alsatia.encore.R;
import com.alsatia.encore.ui.view_holders.AlbumListVH;

import java.util.ArrayList;

public class AlbumSearchAdapter extends SearchAdapter<AlbumPojo> {

    public AlbumSearchAdapter(Context context, @NonNull ArrayList<AlbumPojo> content) {
        super(context, content);
    }

    @Override
    protected int getViewLayoutId(int position) {
        // Every row uses the same layout, so the position argument is ignored.
        return R.layout.view_album_search_item;
    }

    @Override
    protected ListViewHolder<AlbumPojo> generateViewHolder(View view) {
        // Each inflated row view is wrapped in its own AlbumListVH.
        return new AlbumListVH(view);
    }
}
