/*
 * Lists the user's playlists under one or two action headers and above a single spacer footer for
 * the add-to sheet. The header count depends on two flags fixed at construction: the collection
 * header appears when removal is requested or the items are not yet collected, and the
 * new-playlist header always appears. Header positions map to types through a fall-through switch,
 * so position 0 becomes the new-playlist header when the collection header is absent. Stable ids
 * follow the same mapping, which keeps each header's id tied to its type.
 */
package com.alsatia.encore.ui.add_to;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.alsatia.android.encoreui.view_holders.RecyclerViewHolder;
import com.alsatia.android.sdk.rest.pojo.playlists.PlaylistPojo;
import com.alsatia.encore.R;
import com.alsatia.encore.ui.adapters.AbstractListAdapter;
import com.alsatia.encore.ui.adapters.viewholders.FooterPlayerSpaceViewHolder;
import com.alsatia.encore.ui.adapters.viewholders.PlaylistViewHolder;
import com.alsatia.encore.utils.AppUtils;
import com.alsatia.encore.utils.SortUtils;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class AddToAdapter extends AbstractListAdapter<PlaylistPojo, PlaylistViewHolder> {

    /**
     * The header type constants double as header stable ids; playlist rows use a single content
     * view type.
     */
    public static final int VIEW_TYPE_PLAYLIST = 0;
    public static final int HEADER_IMPORT_REMOVE_COLLECTION = 10;
    public static final int HEADER_ADD_TO_NEW_PLAYLIST = 11;

    boolean mIsAddedToCollection;
    boolean mShowRemoveCollectionHeader;

    public AddToAdapter(final boolean isAddedToCollection, final boolean showRemoveCollectionHeader) {
        super(10, new SortUtils.PlaylistComparator(2, false));
        mIsAddedToCollection = isAddedToCollection;
        mShowRemoveCollectionHeader = showRemoveCollectionHeader;
    }

    @Override
    public void updateDataset(@NotNull ArrayList<? extends PlaylistPojo> dataset) {
        super.updateDataset(dataset);
    }

    @Override
    protected int getContentItemViewType(int contentPosition) {
        return VIEW_TYPE_PLAYLIST;
    }

    @Override
    public PlaylistViewHolder generateContentViewHolder(final ViewGroup parent, final int viewType) {
        return new PlaylistViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_playlist_list_item, parent, false), viewType);
    }

    @Override
    public void onBindContentItemViewHolder(PlaylistPojo item, PlaylistViewHolder holder, int position) {
        holder.bind(item);
    }

    @Override
    protected boolean adapterHasStableIds() {
        return true;
    }

    @Override
    protected long getContentItemStableId(int contentPos, int adapterPos) {
        // Each playlist row takes its stable id from a hash of the playlist id, so a row keeps its
        // identity when the dataset is reloaded.
        return AppUtils.hash(getContentModel(contentPos).getId());
    }

    @Override
    protected long getFooterItemStableId(int footerPos, int adapterPos) {
        // The one footer always has id 0.
        return 0;
    }

    @Override
    protected long getHeaderItemStableId(final int headerPos, final int adapterPos) {
        long stableId;

        // Example: with the collection header hidden, position 0 falls into case 1 and gets id 11;
        // with it shown, positions 0 and 1 get 10 and 11. Position 1 is never asked for without
        // the collection header, because getHeaderItemCount returns 1 then.
        switch (headerPos) {
            case 0:
                if (includeCollectionHeader()) {
                    stableId = HEADER_IMPORT_REMOVE_COLLECTION;
                    break;
                }
                // falls through when there is no collection header

            case 1:
                stableId = HEADER_ADD_TO_NEW_PLAYLIST;
                break;

            default:
                throw new IllegalArgumentException("Add to: Unexpected header position " + headerPos);
        }

        return stableId;
    }

    private boolean includeCollectionHeader() {
        // True when the caller asked for the removal header or the items are not in the
        // collection; only an already-collected item without that request hides the header.
        return mShowRemoveCollectionHeader || !mIsAddedToCollection;
    }

    @Override
    public int getHeaderItemCount() {
        return includeCollectionHeader() ? 2 : 1;
    }

    @Override
    protected int getHeaderItemViewType(int headerPosition) {
        int type;

        // Mirrors getHeaderItemStableId, so the type and the id stay in step for each position.
        switch (headerPosition) {
            case 0:
                if (includeCollectionHeader()) {
                    type = HEADER_IMPORT_REMOVE_COLLECTION;
                    break;
                }
                // falls through when there is no collection header

            case 1:
                type = HEADER_ADD_TO_NEW_PLAYLIST;
                break;

            default:
                throw new IllegalArgumentException("Add to: Unexpected header position " + headerPosition);
        }

        return type;
    }

    @Override
    public RecyclerViewHolder generateHeaderViewHolder(final ViewGroup parent, final int headerViewType) {
        RecyclerViewHolder viewHolder;

        switch (headerViewType) {
            case HEADER_IMPORT_REMOVE_COLLECTION:
                // Both header holders receive the collection state along with the same two fixed
                // flags.
                viewHolder = new AddToCollectionViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_add_to_collection_list_item, parent, false), headerViewType, mIsAddedToCollection, true, false);
                break;

            case HEADER_ADD_TO_NEW_PLAYLIST:
                viewHolder = new AddToNewPlaylistViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_add_playlist_add_to_list_item, parent, false), headerViewType, mIsAddedToCollection, true, false);
                break;

            default:
                throw new IllegalArgumentException("Add to: Unexpected header type " + headerViewType);
        }

        return viewHolder;
    }

    @Override
    public int getFooterItemCount() {
        // One footer is always appended, and its holder wraps a player-space view supplied by
        // AppUtils.
        return 1;
    }

    @Override
    protected int getFooterItemViewType(int footerPosition) {
        switch(footerPosition) {
            case 0:return 0;
            default:
                throw new IllegalArgumentException("Add to: Unexpected footer position " + footerPosition);
        }
    }

    @Override
    public RecyclerViewHolder generateFooterViewHolder(final ViewGroup parent, final int footerViewType) {
        switch (footerViewType) {
            case 0:
                return new FooterPlayerSpaceViewHolder(AppUtils.getPlayerSpaceView(parent.getContext()), footerViewType);

            default:
                throw new IllegalArgumentException("Add to: Unexpected footer view type " + footerViewType);
        }
    }
}
