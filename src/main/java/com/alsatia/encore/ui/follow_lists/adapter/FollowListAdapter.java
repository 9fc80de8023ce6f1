/*
 * Adapter for a list of followed users and artists, built on AbstractListAdapter's split into
 * header, content and footer rows. It has no headers, binds content rows through
 * FollowListViewHolder, and adds one footer that reserves space for the player, but only when the
 * list has content. Stable ids come from hashing each item's id.
 */
package com.alsatia.encore.ui.follow_lists.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.alsatia.android.encoreui.view_holders.RecyclerViewHolder;
import com.alsatia.android.sdk.rest.pojo.social.SocialEntityPojo;
import com.alsatia.encore.R;
import com.alsatia.encore.ui.adapters.AbstractListAdapter;
import com.alsatia.encore.ui.adapters.viewholders.FooterPlayerSpaceViewHolder;
import com.alsatia.encore.utils.AppUtils;

public class FollowListAdapter extends AbstractListAdapter<SocialEntityPojo, FollowListViewHolder> {

    @Override
    protected boolean adapterHasStableIds() {
        return true;
    }

    @Override
    protected long getContentItemStableId(int contentPos, int adapterPos) {
        // The id is hashed from the model's own id rather than its position, so a row keeps its id
        // when items move.
        return AppUtils.hash(getContentModel(contentPos).id);
    }

    @Override
    public FollowListViewHolder generateContentViewHolder(ViewGroup parent, int viewType) {
        return new FollowListViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.view_follows_list_item, parent, false),
                viewType);
    }

    @Override
    public void onBindContentItemViewHolder(SocialEntityPojo item, FollowListViewHolder holder, int position) {
        holder.bind(item);
    }

    @Override
    public int getHeaderItemCount() {
        return 0;
    }

    @Override
    public int getFooterItemCount() {
        // The footer exists only when there is content, so an empty list shows no rows at all.
        return getContentItemCount() == 0 ? 0 : 1;
    }

    @Override
    protected int getFooterItemViewType(int footerPosition) {
        // With at most one footer, position 0 is the only valid value, and any other position
        // throws.
        switch (footerPosition) {
            case 0:
                return 0;
            default:
                throw new IllegalArgumentException("Unexpected footer position " + footerPosition);
        }
    }

    @Override
    public RecyclerViewHolder generateFooterViewHolder(ViewGroup parent, int footerViewType) {
        // Type 0 is the only type getFooterItemViewType returns, so these two switches must be
        // changed together.
        switch (footerViewType) {
            case 0:
                return new FooterPlayerSpaceViewHolder(AppUtils.getPlayerSpaceView(parent.getContext()),
                        footerViewType);

            default:
                throw new IllegalArgumentException("Unexpected footer view type " + footerViewType);
        }
    }
}
