/*
 * Artist row holder that looks up the picture and name views and reports the row as both clickable
 * and long-clickable.
 */
package com.alsatia.encore.ui.adapters.viewholders;

import android.view.View;
import android.widget.TextView;

import com.alsatia.android.encoreui.view_holders.RecyclerViewHolder;
import com.alsatia.android.encoreui.views.MugshotImageView;
import com.alsatia.android.sdk.rest.pojo.ArtistPojo;
import com.alsatia.encore.R;

public class ArtistViewHolder extends RecyclerViewHolder<ArtistPojo> {
    public MugshotImageView artistPic;

    public TextView artistName;

    public ArtistViewHolder(View view, int viewType) {
        super(view, viewType);

        artistPic = (MugshotImageView) view.findViewById(R.id.artist_pic);
        artistName = (TextView) view.findViewById(R.id.artist_name);

    }

    /**
     * Together with isLongClickable, tells the base holder this row accepts both plain and long
     * clicks.
     */
    @Override
    public boolean isClickable() {
        return true;
    }

    @Override
    public boolean isLongClickable() {
        return true;
    }

    @Override
    public void bind(ArtistPojo item) {

    }
}
