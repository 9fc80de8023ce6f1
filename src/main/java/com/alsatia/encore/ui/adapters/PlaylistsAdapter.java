/*
 * Playlist list with a sort header, one row per playlist, and two footers: a new-playlist row
 * followed by the player-space view. Sort changes from the header are saved under list key 3,
 * passed to the library's playlist data source, and applied locally as a PlaylistComparator
 * through updateComparator. On API 21 and above, binding a row also prefetches cover images of
 * nearby playlists through EncorePicasso. Stable ids come from hashed playlist ids for content and
 * from fixed small numbers for the header and footers.
 */
package com.alsatia.encore.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alsatia.android.encoreui.view_holders.RecyclerViewHolder;
import com.alsatia.android.sdk.rest.pojo.playlists.PlaylistPojo;
import com.alsatia.encore.R;
import com.alsatia.encore.core.data_source.LibraryDataManager;
import com.alsatia.encore.storage.prefs.UserPrefsWrapper;
import com.alsatia.encore.ui.adapters.viewholders.FooterPlayerSpaceViewHolder;
import com.alsatia.encore.ui.adapters.viewholders.NewPlaylistViewHolder;
import com.alsatia.encore.ui.adapters.viewholders.PlaylistViewHolder;
import com.alsatia.encore.ui.adapters.viewholders.SortHeaderViewHolder2;
import com.alsatia.encore.ui.views.sort.SortInfoPojo;
import com.alsatia.encore.ui.views.sort.SortSelectView2;
import com.alsatia.encore.utils.AppUtils;
import com.alsatia.encore.utils.SortUtils;
import com.alsatia.encore.utils.picasso.EncorePicasso;
import com.alsatia.encore.utils.sdk.FansSdkHelper;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PlaylistsAdapter extends AbstractListAdapter<PlaylistPojo, PlaylistViewHolder> {

    // Constants
    // ------------------------------------------------------------------------------------------

    public static final int VIEW_TYPE_PLAYLIST   = 0;

    /**
     * Footer view type for the new-playlist row; the player-space footer uses type 0.
     */
    public static final int VIEW_TYPE_FOOTER_NEW_PLAYLIST  = 1;

    /** Indicates the number of images to be prefetched when the list view gets close to
     * the boundary items */
    private static final int ITEMS_PER_ROW    = 1;
    /**
     * With one item per row and one row, a forward prefetch pass covers one item ahead; see
     * fetchNextItemsPics for the backward case.
     */
    private static final int ROWS_TO_PRELOAD  = 1;
    private static final boolean PREFETCH_NEXT_ITEMS  = true;

    // ------------------------------------------------------------------------------------------

    public PlaylistsAdapter() {
        // Starts with the saved sort for list key 3 and no comparator.
        super(SortUtils.getUserSortForList(null, 3), null);
    }

    @Override
    public PlaylistViewHolder generateContentViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater li = LayoutInflater.from(viewGroup.getContext());
        View v = li.inflate(R.layout.view_playlist_list_item, viewGroup, false);
        // Every content row gets VIEW_TYPE_PLAYLIST, whatever the viewType argument is.
        return new PlaylistViewHolder(v, VIEW_TYPE_PLAYLIST);
    }

    @Override
    protected boolean adapterHasStableIds() {
        return true;
    }

    @Override
    protected long getContentItemStableId(int contentPos, int adapterPos) {
        // Hashing the playlist id keeps a row's id the same when sorting moves it to another
        // position.
        return AppUtils.hash(getContentModel(contentPos).getId());
    }

    @Override
    protected long getHeaderItemStableId(int headerPos, int adapterPos) {
        // There is at most one header, so a fixed id is enough.
        return 0L;
    }

    @Override
    protected long getFooterItemStableId(int footerPos, int adapterPos) {
        // Footer ids are 1 and 2 for footer positions 0 and 1.
        return 1L + footerPos;
    }

    @Override
    public void onBindContentItemViewHolder(PlaylistPojo data, PlaylistViewHolder genericHolder, int contentPosition){
        genericHolder.bind(data);
        // Prefetching runs only on API 21 and above; on lower versions the row is only bound.
        if (Build.VERSION.SDK_INT >= 21) {
            fetchNextItemsPics(contentPosition, ROWS_TO_PRELOAD * ITEMS_PER_ROW);
        }
    }

    /**
     * Infers scroll direction by comparing the bound position with getLastContentBoundPos, then
     * warms the cache for nearby items. Example with rowsToFetch 1: last 4, now 5 is forward, so i
     * runs 1..1 and fetches position 6; last 5, now 4 is backward, so i runs 0..1 and fetches
     * positions 3 and 2.
     */
    private void fetchNextItemsPics(int visibleItemPos, int rowsToFetch) {
        int lastVisibleItemPos = getLastContentBoundPos();
        // Rebinding the same position gives no direction, so nothing is fetched.
        if (visibleItemPos == lastVisibleItemPos) {
            return;
        }

        // With ITEMS_PER_ROW at 1, every position modulo 1 is 0, so this check always passes.
        boolean isLastRowItem = (visibleItemPos % ITEMS_PER_ROW) == ITEMS_PER_ROW - 1;
        if (!isLastRowItem) {
            return;
        }

        boolean isGoingForward = visibleItemPos > lastVisibleItemPos;
        int startingOffset = isGoingForward ? 1 : 0;
        int endingOffset = rowsToFetch * ITEMS_PER_ROW;
        int contentItemsCount = getContentItemCount();

        for (int i=startingOffset; i <= endingOffset; i++){
            int newItemPos = isGoingForward ? (visibleItemPos + i) : (visibleItemPos - 1 - i);

            // Returns rather than continues, because later offsets only move further past the edge
            // in the same direction.
            if (newItemPos < 0 || newItemPos > contentItemsCount - 1) {
                return;
            }

            PlaylistPojo item = getContentModel(newItemPos);

            warmUpCache(item);
        }
    }

    private void warmUpCache(PlaylistPojo item) {
        // A null model is skipped without fetching.
        if (item != null) {
            // The cover is a resource id from FansSdkHelper; fetch loads it into the Picasso cache
            // in RGB_565 without attaching it to any view.
            final int coverUrl = FansSdkHelper.Playlist.getItemCoverResId(item);
            EncorePicasso.get()
                    .load(coverUrl)
                    .config(Bitmap.Config.RGB_565)
                    .priority(Picasso.Priority.NORMAL)
                    .fetch();
        }
    }

    // ------------------------------------------------------------------------------------------
    // Header
    // ------------------------------------------------------------------------------------------

    @Override
    public int getHeaderItemCount() {
        // The sort header appears only when there is at least one playlist.
        return getContentItemCount() > 0 ? 1 : 0;
    }

    @Override
    protected int getHeaderItemViewType(int headerPosition) {
        // Only header position 0 exists; any other position throws.
        switch (headerPosition){
            case 0:
                return 0;
            default:
                throw new IllegalArgumentException("Playlists: Unexpected header position " + headerPosition);
        }
    }

    @Override
    public RecyclerViewHolder generateHeaderViewHolder(ViewGroup parent, int headerViewType) {
        final Context ctx = parent.getContext();
        int currentSort = getCurrentSortOption();
        List<SortInfoPojo> items = SortUtils.getSortItemsForList(ctx, 3, currentSort);
        SortSelectView2 sortView = new SortSelectView2(ctx, items, currentSort);
        return new SortHeaderViewHolder2(sortView, headerViewType);
    }

    @Override
    protected void onBindHeaderItemViewHolder(RecyclerViewHolder headerViewHolder, int headerPosition) {
        if (headerViewHolder instanceof SortHeaderViewHolder2){
            ((SortHeaderViewHolder2) headerViewHolder).setSortChangedListener(new SortSelectView2.OnSortChangeListener() {
                @Override
                public void onSortChanged(int newSort) {
                    // In order, the listener saves the choice for list key 3, tells the playlist
                    // data source with database sorting off, and then installs the matching
                    // comparator.
                    final Context ctx = headerViewHolder.getView().getContext();
                    SortUtils.saveUserSortForList(UserPrefsWrapper.getInstance(ctx), 3, newSort);
                    LibraryDataManager.get().getPlaylistsDS().setSortOption(newSort, false);
                    switch (newSort){
                        case 1:
                            updateComparator(newSort, new SortUtils.PlaylistComparator(0, true), true);
                            break;
                        case 2:
                            updateComparator(newSort, new SortUtils.PlaylistComparator(0, false), true);
                            break;
                        case 5:
                            updateComparator(newSort, new SortUtils.PlaylistComparator(1, true), true);
                            break;
                        case 6:
                            updateComparator(newSort, new SortUtils.PlaylistComparator(1, false), true);
                            break;
                        case 9:
                            updateComparator(newSort, new SortUtils.PlaylistComparator(2, true), true);
                            break;
                        case 10:
                            updateComparator(newSort, new SortUtils.PlaylistComparator(2, false), true);
                            break;
                        // Unlisted options throw from inside the listener when the sort changes.
                        default:
                            throw new IllegalArgumentException("PlaylistsAdapter: unexpected sort option -> " + newSort);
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
        // There are always two footers, even when the list is empty.
        return 2;
    }

    @Override
    protected int getFooterItemViewType(int footerPosition) {
        switch (footerPosition){
            // Position 0 is the new-playlist row and position 1 is the player space, so the
            // new-playlist row sits above the player space.
            case 0: return VIEW_TYPE_FOOTER_NEW_PLAYLIST;
            case 1: return 0;
            default:
                throw new IllegalArgumentException("Playlists: Unexpected footer position " + footerPosition);
        }
    }

    @Override
    public RecyclerViewHolder generateFooterViewHolder(ViewGroup parent, int footerViewType) {
        // Switches on the view type from getFooterItemViewType, not on the footer position.
        switch (footerViewType) {

            case 0:
                return new FooterPlayerSpaceViewHolder(AppUtils.getPlayerSpaceView(parent.getContext()), footerViewType);

            case VIEW_TYPE_FOOTER_NEW_PLAYLIST:{
                LayoutInflater li = LayoutInflater.from(parent.getContext());
                View v = li.inflate(R.layout.view_add_playlist_list_item, parent, false);
                return new NewPlaylistViewHolder(v, footerViewType);
            }

            default:
                throw new IllegalArgumentException("Playlists: Unexpected footer view type " + footerViewType);
        }
    }

    @Override
    protected void onBindFooterItemViewHolder(RecyclerViewHolder footerViewHolder, int contentPosition) {
        // Adds nothing beyond the base binding.
        super.onBindFooterItemViewHolder(footerViewHolder, contentPosition);
    }
}
