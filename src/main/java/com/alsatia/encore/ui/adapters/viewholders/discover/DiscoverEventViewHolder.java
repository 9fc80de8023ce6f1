/*
 * Clickable discover row for events; bind does nothing, so each event shows the inflated layout
 * unchanged.
 */
package com.alsatia.encore.ui.adapters.viewholders.discover;

import android.view.View;

import com.alsatia.android.encoreui.view_holders.RecyclerViewHolder;
import com.alsatia.android.sdk.rest.pojo.events.EventPojo;

public class DiscoverEventViewHolder extends RecyclerViewHolder<EventPojo> {

    public DiscoverEventViewHolder(View itemView, int viewType) {
        super(itemView, viewType);
    }

    @Override
    public boolean isClickable() {
        return true;
    }

    @Override
    public void bind(EventPojo item) {

    }
}
