/*
 * Ticket list with one row per ticket and a single player-space footer at the end. Every content
 * row uses VIEW_TYPE_TICKET, and rows carry stable ids from hashed ticket ids so they keep their
 * identity when the list changes.
 */
package com.alsatia.encore.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alsatia.android.encoreui.view_holders.RecyclerViewHolder;
import com.alsatia.android.sdk.rest.pojo.events.TicketPojo;
import com.alsatia.encore.R;
import com.alsatia.encore.ui.adapters.viewholders.FooterPlayerSpaceViewHolder;
import com.alsatia.encore.ui.adapters.viewholders.TicketViewHolder;
import com.alsatia.encore.utils.AppUtils;

public class TicketsAdapter extends AbstractListAdapter<TicketPojo, TicketViewHolder> {

    // Constants
    // ------------------------------------------------------------------------------------------

    public static final int VIEW_TYPE_TICKET = 0;

    // ------------------------------------------------------------------------------------------

    @Override
    protected boolean adapterHasStableIds() {
        return true;
    }

    @Override
    protected long getContentItemStableId(int contentPos, int adapterPos) {
        // Derives the id from the ticket's own id, not its position, so the same ticket keeps the
        // same row id.
        return AppUtils.hash(getContentModel(contentPos).getId());
    }

    @Override
    protected int getContentItemViewType(int contentPosition) {
        // There is one content layout, so the position is ignored.
        return VIEW_TYPE_TICKET;
    }

    @Override
    public TicketViewHolder generateContentViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater li = LayoutInflater.from(viewGroup.getContext());
        View v = li.inflate(R.layout.view_ticket_list_item, viewGroup, false);
        // The viewType is passed straight to the holder.
        return new TicketViewHolder(v, viewType);
    }

    @Override
    public void onBindContentItemViewHolder(TicketPojo data, TicketViewHolder holder, int contentPosition) {
        // Binding is left entirely to the holder.
        holder.bind(data);
    }

    // ------------------------------------------------------------------------------------------
    // Footer
    // ------------------------------------------------------------------------------------------

    @Override
    public int getFooterItemCount() {
        // Exactly one footer, whatever the ticket count.
        return 1;
    }

    @Override
    protected int getFooterItemViewType(int footerPosition) {
        switch (footerPosition){
            // Footer position 0 maps to view type 0, which generateFooterViewHolder turns into the
            // player-space view; other positions throw.
            case 0: return 0;
            default:
                throw new IllegalArgumentException("TicketsAdapter: Unexpected footer position " + footerPosition);
        }
    }

    @Override
    public RecyclerViewHolder generateFooterViewHolder(ViewGroup parent, int footerViewType) {
        switch (footerViewType) {
            case 0:
                return new FooterPlayerSpaceViewHolder(AppUtils.getPlayerSpaceView(parent.getContext()), footerViewType);
            default:
                throw new IllegalArgumentException("TicketsAdapter: Unexpected footer view type " + footerViewType);
        }
    }

}
