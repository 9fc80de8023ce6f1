/*
 * Row holder for the new-playlist entry of an add-to menu. Its label depends on whether the item
 * was in the collection at construction. Because bind does nothing, the label set in the
 * constructor never changes.
 */
package com.alsatia.encore.ui.add_to;

import android.view.View;
import android.widget.TextView;

import com.alsatia.android.encoreui.view_holders.RecyclerViewHolder;
import com.alsatia.encore.R;

public class AddToNewPlaylistViewHolder extends RecyclerViewHolder {
    boolean mIsAddedToCollection;
    TextView title;

    public AddToNewPlaylistViewHolder(View itemView, int viewType, boolean isAddedToCollection, boolean isClickable, boolean isLongClickable) {
        super(itemView, viewType, isClickable, isLongClickable);
        mIsAddedToCollection = isAddedToCollection;
        title = (TextView) itemView.findViewById(R.id.title);
        updateUi();
    }

    @Override
    public void bind(Object item) {
        // nop
    }

    /**
     * Only the title varies with the flag; this row has no icon to update.
     */
    private void updateUi() {
        if (mIsAddedToCollection) {
            title.setText(R.string.fans_collection_add_to_new_playlist);
        } else {
            title.setText(R.string.fans_collection_new_playlist);
        }
    }
}
