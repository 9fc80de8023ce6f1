package com.alsatia.encore.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alsatia.android.encoreui.view_holders.RecyclerViewHolder;
import com.alsatia.android.sdk.rest.pojo.social.SocialComment;
import com.alsatia.encore.R;
import com.alsatia.encore.ui.adapters.viewholders.details_modals.comments.WriteCommentViewHolder;
import com.alsatia.encore.utils.user.UserManager;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

/**
 * Variant of {@link DetailModalsContentAdapter} that shows the write comment view as a sticky
 * header for the comments and the footer, instead of a regular header item.
 */
public class DetailModalsContentAdapterSticky extends DetailModalsContentAdapter
    implements StickyRecyclerHeadersAdapter<RecyclerViewHolder> {

    private static final int NO_HEADER = -1;
    private static final int HEADER_WRITE_COMMENT = 1;

    public DetailModalsContentAdapterSticky(boolean includesPlayables) {
        super(includesPlayables);
    }

    //==============================================================================================
    // Header
    //==============================================================================================

    /**
     * Disable the default headers
     */
    @Override
    public int getHeaderItemCount() {
        // With no header items, adapter positions equal content positions, which getHeaderId
        // relies on when it passes its position straight to getContentModel.
        return 0;
    }

    @Override
    public long getHeaderId(int position) {
        // The footer is checked first, so getContentModel is never asked for the footer position.
        // Comments and the footer share HEADER_WRITE_COMMENT, so one sticky header spans them,
        // while playable rows get NO_HEADER.
        return !isFooter(position) && !(getContentModel(position) instanceof SocialComment) ?
                NO_HEADER : HEADER_WRITE_COMMENT;
    }

    @Override
    public RecyclerViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_write_comment, parent, false);
        // Same layout and view type as the regular header in the parent adapter.
        return new WriteCommentViewHolder(view, VIEW_TYPE_HEADER_WRITE_COMMENT,
                UserManager.get().getActiveCtx());
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerViewHolder holder, int position) {
        // nothing to do here, we won't alter the state of the header
    }
}
