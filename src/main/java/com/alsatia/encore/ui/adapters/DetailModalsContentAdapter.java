/*
 * Shows a detail modal list mixing social comments and playables in one Object-typed content list.
 * The view type and stable id of each row come from the model's runtime class, and any other class
 * throws. There is always one write-comment header and one player-space footer. Holders
 * implementing IListPlayableEvents show selection as the player item instead of the base selection
 * styling.
 */
package com.alsatia.encore.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alsatia.android.encoreui.view_holders.RecyclerViewHolder;
import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.android.sdk.rest.pojo.social.SocialComment;
import com.alsatia.encore.R;
import com.alsatia.encore.ui.adapters.viewholders.FooterPlayerSpaceViewHolder;
import com.alsatia.encore.ui.adapters.viewholders.base.IListPlayableEvents;
import com.alsatia.encore.ui.adapters.viewholders.details_modals.DetailModalAlbumSongViewHolder;
import com.alsatia.encore.ui.adapters.viewholders.details_modals.comments.CommentViewHolder;
import com.alsatia.encore.ui.adapters.viewholders.details_modals.comments.WriteCommentViewHolder;
import com.alsatia.encore.utils.AppUtils;
import com.alsatia.encore.utils.user.UserManager;

public class DetailModalsContentAdapter extends AbstractListAdapter<Object, RecyclerViewHolder> {

    public static final int VIEW_TYPE_COMMENT = 0;
    public static final int VIEW_TYPE_ALBUM_PLAYABLE = 1;

    public static final int VIEW_TYPE_HEADER_WRITE_COMMENT = 2;

    /**
     * Set only from the constructor.
     */
    boolean mIncludesPlayables;

    public DetailModalsContentAdapter(boolean includesPlayables) {
        super();

        mIncludesPlayables = includesPlayables;
    }

    //==============================================================================================
    // Stable ids
    //==============================================================================================

    @Override
    protected boolean adapterHasStableIds() {
        return true;
    }

    @Override
    protected long getContentItemStableId(int contentPos, int adapterPos) {
        // Ids are the hash of the comment or playable id. Both classes go through the same hash,
        // so a comment and a playable with equal ids get equal stable ids.
        long id;
        Object contentModel = getContentModel(contentPos);
        if (contentModel instanceof SocialComment) {
            id = AppUtils.hash(((SocialComment) contentModel).id);
        }
        else if (contentModel instanceof PlayablePojo) {
            id = AppUtils.hash(((PlayablePojo)contentModel).id);
        }
        else {
            // Any model that is neither a comment nor a playable, for example a String, throws
            // here.
            throw new RuntimeException("Unexpected content model class: " + contentModel);
        }

        return id;
    }

    //==============================================================================================
    // Content
    //==============================================================================================

    @Override
    protected int getContentItemViewType(int contentPosition) {
        int viewType;
        Object contentModel = getContentModel(contentPosition);
        // This uses the same class checks as getContentItemStableId, so a row's id and view type
        // always come from the same branch.
        if (contentModel instanceof SocialComment) {
            viewType = VIEW_TYPE_COMMENT;
        }
        else if (contentModel instanceof PlayablePojo) {
            viewType = VIEW_TYPE_ALBUM_PLAYABLE;
        }
        else {
            throw new RuntimeException("Unexpected content model class: " + contentModel);
        }

        return viewType;
    }

    @Override
    public RecyclerViewHolder generateContentViewHolder(ViewGroup parent, int viewType) {
        RecyclerViewHolder holder;

        switch (viewType) {
            // Comments inflate the comment layout; playables inflate the song item layout of the
            // details modal.
            case VIEW_TYPE_COMMENT:
                holder = new CommentViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_comment, parent, false), viewType);
                break;

            case VIEW_TYPE_ALBUM_PLAYABLE:
                holder = new DetailModalAlbumSongViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_details_modal_song_item, parent, false), viewType);
                break;

            default:
                // Only the two content view types produced by getContentItemViewType are accepted.
                throw new RuntimeException("Unexpected view type: " + viewType);
        }

        return holder;
    }

    @Override
    public void onBindContentItemViewHolder(Object item, RecyclerViewHolder holder, int position) {
        // Each holder receives the raw model and casts it to what it expects.
        holder.bind(item);
    }

    @Override
    protected void enforceViewSelectionState(RecyclerViewHolder holder, View
            view, int pos, boolean isSelected) {
        // Playable holders show selection as the player item, with false as the second argument;
        // all other holders use the base selection styling.
        if (holder instanceof IListPlayableEvents) {
            ((IListPlayableEvents) holder).setAsPlayerItem(isSelected, false);
        } else {
            super.enforceViewSelectionState(holder, view, pos, isSelected);
        }
    }
    //==============================================================================================
    // Header
    //==============================================================================================

    @Override
    public int getHeaderItemCount() {
        // The write-comment header is always present, even with no content.
        return 1;
    }

    @Override
    protected int getHeaderItemViewType(int headerPosition) {
        return VIEW_TYPE_HEADER_WRITE_COMMENT;
    }

    @Override
    public RecyclerViewHolder generateHeaderViewHolder(ViewGroup parent, int headerViewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_write_comment, parent, false);
        // The active user context is handed to the header holder when it is created.
        return new WriteCommentViewHolder(view, headerViewType,
                UserManager.get().getActiveCtx());
    }

    //==============================================================================================
    // Footer
    //==============================================================================================

    @Override
    public int getFooterItemCount() {
        return 1;
    }

    @Override
    protected int getFooterItemViewType(int footerPosition) {
        switch (footerPosition) {
            case 0:
                // Only footer position 0 exists; any other position falls through to the
                // exception.
                return 0;
        }

        throw new IllegalArgumentException("Unexpected footer position " + footerPosition);
    }

    @Override
    public RecyclerViewHolder generateFooterViewHolder(ViewGroup parent, int footerViewType) {
        switch (footerViewType) {
            case 0:
                // Footer type 0 is the player-space view; any other type throws below.
                return new FooterPlayerSpaceViewHolder(AppUtils.getPlayerSpaceView(parent.getContext()), footerViewType);
        }

        throw new IllegalArgumentException("Unexpected footer view type " + footerViewType);
    }

}
