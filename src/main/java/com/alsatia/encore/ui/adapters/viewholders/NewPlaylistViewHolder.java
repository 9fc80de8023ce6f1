/*
 * Clickable row with no bound data: bind ignores its item, so the view shows only what its layout
 * holds.
 */
package com.alsatia.encore.ui.adapters.viewholders;

import android.view.View;

import com.alsatia.android.encoreui.view_holders.RecyclerViewHolder;

public class NewPlaylistViewHolder extends RecyclerViewHolder {
    public NewPlaylistViewHolder( View view, int viewType) {
        super(view, viewType);
    }

    @Override
    public void bind(Object item) {

    }

    @Override
    public boolean isClickable() {
        return true;
    }
}
