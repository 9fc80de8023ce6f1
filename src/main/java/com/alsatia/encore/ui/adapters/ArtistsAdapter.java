/*
 * Shows the library's artists in a grid of picture and name cells. Each bind loads the artist
 * picture with Picasso, and on Lollipop and later it also warms the cache for pictures about a row
 * ahead or behind, in the direction of scrolling. A sort selector header appears whenever there
 * are artists. Changing the sort saves it to user prefs, forwards it to the artists data source
 * and installs a matching comparator. A player-space footer always closes the list.
 */
package com.alsatia.encore.ui.adapters;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alsatia.android.encoreui.view_holders.RecyclerViewHolder;
import com.alsatia.android.sdk.rest.pojo.ArtistPojo;
import com.alsatia.encore.R;
import com.alsatia.encore.core.data_source.LibraryDataManager;
import com.alsatia.encore.storage.prefs.UserPrefsWrapper;
import com.alsatia.encore.ui.adapters.viewholders.ArtistViewHolder;
import com.alsatia.encore.ui.adapters.viewholders.FooterPlayerSpaceViewHolder;
import com.alsatia.encore.ui.adapters.viewholders.SortHeaderViewHolder2;
import com.alsatia.encore.ui.views.sort.SortInfoPojo;
import com.alsatia.encore.ui.views.sort.SortSelectView2;
import com.alsatia.encore.utils.AppUtils;
import com.alsatia.encore.utils.SortUtils;
import com.alsatia.encore.utils.picasso.EncorePicasso;
import com.alsatia.encore.utils.picasso.PicassoHelper;
import com.alsatia.encore.utils.sdk.FansSdkHelper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public class ArtistsAdapter extends AbstractListAdapter<ArtistPojo, ArtistViewHolder> {

    public static final int VIEW_TYPE_ARTIST = 0;

    /**
     * A constant gate that is combined with the SDK level check before any prefetching happens.
     */
    private static final boolean PREFETCH_NEXT_ITEMS = true;
    /** Define the amount of rows to preload ahead (or behind, depending on scrolling direction) */
    private static final int ROWS_TO_PRELOAD = 1;

    /**
     * The size requested for list pictures. It is used both to build the picture path and in the
     * load request, so prefetched and displayed requests match.
     */
    final int mSizeForListImg;
    /**
     * The number of grid columns. It sets how many items a prefetch covers and which positions
     * count as the first column.
     */
    private final int mItemsPerRow;

    public ArtistsAdapter(@NonNull Context context) {
        // The saved sort is read under list key 2, the same key onSortChanged saves under and the
        // header uses for its options.
        super(SortUtils.getUserSortForList(null, 2), null);
        mItemsPerRow = context.getResources().getInteger(R.integer.columns_artists_grid);
        mSizeForListImg = FansSdkHelper.Artist.getSizeForListImg();
    }

    //==============================================================================================
    // Stable IDs
    //==============================================================================================

    @Override
    protected boolean adapterHasStableIds() {
        return true;
    }

    @Override
    protected long getContentItemStableId(int contentPos, int adapterPos) {
        // This assumes a model exists at every content position; unlike a null-checked lookup, a
        // missing model would fail here.
        return AppUtils.hash(getContentModel(contentPos).getId());
    }

    //==============================================================================================
    // Content
    //==============================================================================================

    @Override
    public ArtistViewHolder generateContentViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_artist_list_item, parent, false);
        return new ArtistViewHolder(view, VIEW_TYPE_ARTIST);
    }

    @Override
    public void onBindContentItemViewHolder(ArtistPojo item, ArtistViewHolder holder, int position) {
        // load the pic
        getListPicRequest(item, false)
                .priority(Picasso.Priority.HIGH)
                .placeholder(R.drawable.ph_artist)
                .error(R.drawable.ph_artist)
                .into((ImageView) holder.artistPic);

        holder.artistName.setText(item.getName());

        // The preload count is columns times rows. For example, with 3 columns and ROWS_TO_PRELOAD
        // of 1, up to 3 items ahead are warmed.
        if (PREFETCH_NEXT_ITEMS && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            fetchNextItemsPics(position, mItemsPerRow * ROWS_TO_PRELOAD);
        }
    }

    private void fetchNextItemsPics(int position, int preload) {
        // The last bound position is compared with the current one to infer the scroll direction.
        int lastPos = getLastContentBoundPos();
        if (position == lastPos) {
            // same position as the last bound one, nothing to preload
            return;
        }

        // only preload from positions that are not on the first column of the grid
        boolean positiveDelta = true;
        // With 3 columns, position 6 is in the first column (6 % 3 == 0) and does not preload,
        // while position 7 does. A single-column list always preloads.
        boolean doPreload = (mItemsPerRow == 1) || (position % mItemsPerRow != 0);
        if (doPreload) {
            // A position past the last bound one means the list is moving toward higher positions.
            positiveDelta = (position > lastPos);
        }

        if (!doPreload) {
            return;
        }

        int maxPos = getContentItemCount() - 1;
        // Forward from position 7 with preload 3, bump runs 1..3 and warms 8, 9 and 10. Backward,
        // bump starts at 0, so preload+1 items are warmed: 4, 3, 2 and 1, starting one row above.
        for (int bump = positiveDelta ? 1 : 0; bump <= preload; bump++) {
            int pos = positiveDelta ? (position + bump) : (position - (mItemsPerRow + bump));
            // The first out-of-range position ends the whole loop rather than being skipped.
            if ((pos < 0) || (pos > maxPos)) {
                return;
            }

            warmUpCache(getContentModel(pos));
        }
    }

    private void warmUpCache(ArtistPojo item) {
        if (item != null) {
            // Prefetches use NORMAL priority so they rank below the HIGH priority loads for
            // visible cells.
            getListPicRequest(item, true)
                    .priority(Picasso.Priority.NORMAL)
                    .fetch();
        }
    }

    private RequestCreator getListPicRequest(ArtistPojo item, boolean forPrefetch) {
        // Prefetch requests pass -1 in place of the artist placeholder drawable that visible loads
        // use.
        return PicassoHelper.loadUriOrPlaceholder(EncorePicasso.get(),
                FansSdkHelper.Artist.getPicturePath(item, mSizeForListImg),
                forPrefetch ? -1 : R.drawable.ph_artist, mSizeForListImg);
    }

    //==============================================================================================
    // Header
    //==============================================================================================

    @Override
    public int getHeaderItemCount() {
        // The sort header is shown only when there is at least one artist.
        return getContentItemCount() > 0 ? 1 : 0;
    }

    @Override
    protected int getHeaderItemViewType(int headerPosition) {
        switch (headerPosition) {
            case 0:
                // Only header position 0 exists; any other position throws.
                return 0;
            default:
                throw new IllegalArgumentException("Artists: Unexpected header position " + headerPosition);
        }
    }

    @Override
    public RecyclerViewHolder generateHeaderViewHolder(ViewGroup parent,  int headerViewType) {
        final Context context = parent.getContext();
        // The current sort is passed so the selector opens with it preselected.
        final int sort = getCurrentSortOption();
        final List<SortInfoPojo> sortOptions = SortUtils.getSortItemsForList(context,
                2, sort);

        return new SortHeaderViewHolder2(new SortSelectView2(context, sortOptions, sort), headerViewType);
    }

    @Override
    protected void onBindHeaderItemViewHolder(final RecyclerViewHolder headerViewHolder, int headerPosition) {
        // Guards the cast so only the sort header holder gets the listener.
        if (headerViewHolder instanceof SortHeaderViewHolder2) {
            ((SortHeaderViewHolder2) headerViewHolder).setSortChangedListener(new SortSelectView2.OnSortChangeListener() {
                @Override
                public void onSortChanged(int newSort) {
                    // The order here is: persist the choice under list key 2, tell the artists
                    // data source, then re-sort the adapter through the comparator.
                    SortUtils.saveUserSortForList(UserPrefsWrapper.getInstance(headerViewHolder.getView().getContext()),
                            2, newSort);
                    LibraryDataManager.get().getArtistsDS().setSortOption(newSort, false);

                    switch (newSort) {
                        // Sort 1 uses ArtistComparator(0, true) and sort 2 uses
                        // ArtistComparator(0, false); any other value throws after the preference
                        // and data source were already updated.
                        case 1:
                            updateComparator(newSort, new SortUtils.ArtistComparator(0, true), true);
                            break;
                        case 2:
                            updateComparator(newSort, new SortUtils.ArtistComparator(0, false), true);
                            break;
                        default:
                            throw new IllegalArgumentException("ArtistsAdapter: unexpected sort option -> " + newSort);
                    }
                }
            });

        }
    }

    //==============================================================================================
    // Footer
    //==============================================================================================

    @Override
    public int getFooterItemCount() {
        // There is always exactly one footer, reserving space for the player, even when the grid
        // is empty.
        return 1;
    }

    @Override
    protected int getFooterItemViewType(int footerPosition) {
        switch (footerPosition) {
            case 0:
                return 0;
            default:
                throw new IllegalArgumentException("Artists: Unexpected footer position " + footerPosition);
        }
    }

    @Override
    public RecyclerViewHolder generateFooterViewHolder(ViewGroup parent, int footerViewType) {
        switch (footerViewType) {
            case 0:
                return new FooterPlayerSpaceViewHolder(AppUtils.getPlayerSpaceView(parent.getContext()), footerViewType);
            default:
                throw new IllegalArgumentException("Artists: Unexpected footer view type " + footerViewType);
        }
    }

}
