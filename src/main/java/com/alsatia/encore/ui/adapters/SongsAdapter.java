/*
 * Base list of playable songs: a sort header when content exists, one song row per item, and a
 * player-space footer. Content rows are built through two hooks, getItemViewResId for the layout
 * and generateSongViewHolder for the holder, which subclasses override to change a row's look
 * without touching inflation. Sort changes from the header are saved under list key 0, passed to
 * the library's songs data source, and applied in memory as a PlayableComparator through
 * updateComparator. Selection is shown by marking the row as the player item.
 */
package com.alsatia.encore.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alsatia.android.encoreui.view_holders.RecyclerViewHolder;
import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.encore.R;
import com.alsatia.encore.core.data_source.LibraryDataManager;
import com.alsatia.encore.storage.prefs.UserPrefsWrapper;
import com.alsatia.encore.ui.adapters.viewholders.FooterPlayerSpaceViewHolder;
import com.alsatia.encore.ui.adapters.viewholders.SortHeaderViewHolder2;
import com.alsatia.encore.ui.adapters.viewholders.base.SongViewHolder;
import com.alsatia.encore.ui.views.sort.SortInfoPojo;
import com.alsatia.encore.ui.views.sort.SortSelectView2;
import com.alsatia.encore.utils.AppUtils;
import com.alsatia.encore.utils.SortUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SongsAdapter extends AbstractListAdapter<PlayablePojo, SongViewHolder> {

    // Constants
    // ------------------------------------------------------------------------------------------

    public static final int VIEW_TYPE_SONG   = 0;

    // ------------------------------------------------------------------------------------------

    public SongsAdapter() {
        this(new ArrayList<PlayablePojo>());
    }

    public SongsAdapter(@NotNull ArrayList<PlayablePojo> songs) {
        // Uses the saved sort for list key 0 and no comparator; getUserSortForList receives a null
        // first argument here.
        super(songs, SortUtils.getUserSortForList(null, 0), null);
    }

    /**
     * Lets subclasses supply their own starting sort and comparator, as PlaylistSongsAdapter does
     * with list key 6.
     */
    public SongsAdapter(@NotNull ArrayList<PlayablePojo> songs, int sortOption, Comparator<PlayablePojo> comparator) {
        super(songs, sortOption, comparator);
    }

    @Override
    protected boolean adapterHasStableIds() {
        return true;
    }

    @Override
    protected long getContentItemStableId(int contentPos, int adapterPos) {
        // Hashing the song id ties each row's id to the song rather than to its position, which
        // matters once sorting reorders rows.
        return AppUtils.hash(getContentModel(contentPos).getId());
    }

    @Override
    public SongViewHolder generateContentViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater li = LayoutInflater.from(viewGroup.getContext());
        // Inflation uses the layout hook and holder creation uses the holder hook, so a subclass
        // that overrides both gets its own row type with no other changes; the viewType argument
        // is not used.
        View v = li.inflate(getItemViewResId(), viewGroup, false);
        return generateSongViewHolder(v);
    }

    /**
     * Override to return a different SongViewHolder subclass for the inflated rows.
     */
    protected SongViewHolder generateSongViewHolder(View view) {
        return new SongViewHolder(view, 0);
    }

    /**
     * Override to inflate a different row layout.
     */
    protected int getItemViewResId() {
        return R.layout.view_song_list_item;
    }

    @Override
    public void onBindContentItemViewHolder(PlayablePojo data, SongViewHolder holder, int contentPosition) {
        holder.bind(data);
    }

    /**
     * Selection is shown by toggling the player-item state; the second argument is always false
     * here.
     */
    @Override
    protected void enforceViewSelectionState(SongViewHolder genericHolder,
                                             View itemView, int itemIndex, boolean isSelected){
        genericHolder.setAsPlayerItem(isSelected, false);
    }

    // ------------------------------------------------------------------------------------------
    // Header
    // ------------------------------------------------------------------------------------------

    @Override
    public int getHeaderItemCount() {
        // No header when the list is empty, so an empty list shows only the footer.
        return getContentItemCount() > 0 ? 1 : 0;
    }

    @Override
    protected int getHeaderItemViewType(int headerPosition) {
        // Only header position 0 exists; others throw.
        switch (headerPosition){
            case 0:
                return 0;
            default:
                throw new IllegalArgumentException("Songs: Unexpected header position " + headerPosition);
        }
    }

    @Override
    public RecyclerViewHolder generateHeaderViewHolder(ViewGroup parent, int headerViewType) {
        final Context ctx = parent.getContext();
        // The selector is built with the current sort so it opens on the active option.
        int currentSort = getCurrentSortOption();
        List<SortInfoPojo> items = SortUtils.getSortItemsForList(ctx, 0, currentSort);
        SortSelectView2 sortView = new SortSelectView2(ctx, items, currentSort);
        return new SortHeaderViewHolder2(sortView, headerViewType);
    }

    @Override
    protected void onBindHeaderItemViewHolder(RecyclerViewHolder headerViewHolder, int headerPosition) {
        if (headerViewHolder instanceof SortHeaderViewHolder2){
            ((SortHeaderViewHolder2) headerViewHolder).setSortChangedListener(new SortSelectView2.OnSortChangeListener() {
                @Override
                public void onSortChanged(int newSort) {
                    // In order, the choice is saved for list key 0, passed to the songs data
                    // source with database sorting off, and then applied locally.
                    final Context ctx = headerViewHolder.getView().getContext();
                    SortUtils.saveUserSortForList(UserPrefsWrapper.getInstance(ctx), 0, newSort);
                    LibraryDataManager.get().getSongsDS().setSortOption(newSort, false);
                    switch (newSort){
                        case 1:
                            updateComparator(newSort, new SortUtils.PlayableComparator(0, true), true);
                            break;
                        case 2:
                            updateComparator(newSort, new SortUtils.PlayableComparator(0, false), true);
                            break;
                        case 3:
                            updateComparator(newSort, new SortUtils.PlayableComparator(1, true), true);
                            break;
                        case 4:
                            updateComparator(newSort, new SortUtils.PlayableComparator(1, false), true);
                            break;
                        case 7:
                            updateComparator(newSort, new SortUtils.PlayableComparator(2, true), true);
                            break;
                        case 8:
                            updateComparator(newSort, new SortUtils.PlayableComparator(2, false), true);
                            break;
                        // Options outside the six listed ones throw when the user changes the
                        // sort.
                        default:
                            throw new IllegalArgumentException("SongsAdapter: unexpected sort option -> " + newSort);
                    }
                }
            });
        }
    }

    // ------------------------------------------------------------------------------------------
    // Footer
    // ------------------------------------------------------------------------------------------

    @Override
    public int getFooterItemCount() {
        // A single footer holding the player-space view, present even for an empty list.
        return 1;
    }

    @Override
    protected int getFooterItemViewType(int footerPosition) {
        switch (footerPosition){
            case 0: return 0;
            default:
                throw new IllegalArgumentException("Songs: Unexpected footer position " + footerPosition);
        }
    }

    @Override
    public RecyclerViewHolder generateFooterViewHolder(ViewGroup parent, int footerViewType) {
        switch (footerViewType) {
            case 0:
                return new FooterPlayerSpaceViewHolder(AppUtils.getPlayerSpaceView(parent.getContext()), footerViewType);
            default:
                throw new IllegalArgumentException("Songs: Unexpected footer view type " + footerViewType);
        }
    }

}
