/*
 * Binds albums for a RecyclerView on top of AbstractListAdapter's header, content and footer
 * sections. There is one sort-selector header when albums exist, the album rows, and one footer
 * that reserves space for the player. Binding a row also prefetches upcoming cover images into the
 * Picasso cache in the current scroll direction. Picking a new sort in the header saves it to user
 * prefs, passes it to the albums data source and swaps the adapter's comparator. The same list key
 * 1 is used to read, list and save the sort.
 */
package com.alsatia.encore.ui.adapters;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alsatia.android.encoreui.view_holders.RecyclerViewHolder;
import com.alsatia.android.sdk.rest.pojo.AlbumPojo;
import com.alsatia.encore.R;
import com.alsatia.encore.core.data_source.LibraryDataManager;
import com.alsatia.encore.storage.prefs.UserPrefsWrapper;
import com.alsatia.encore.ui.adapters.viewholders.FooterPlayerSpaceViewHolder;
import com.alsatia.encore.ui.adapters.viewholders.SortHeaderViewHolder2;
import com.alsatia.encore.ui.adapters.viewholders.base.AlbumViewHolder;
import com.alsatia.encore.ui.adapters.viewholders.collection.CollectionAlbumViewHolder;
import com.alsatia.encore.ui.views.sort.SortInfoPojo;
import com.alsatia.encore.ui.views.sort.SortSelectView2;
import com.alsatia.encore.utils.AppUtils;
import com.alsatia.encore.utils.SortUtils;
import com.alsatia.encore.utils.picasso.EncorePicasso;
import com.alsatia.encore.utils.picasso.PicassoHelper;
import com.alsatia.encore.utils.sdk.FansSdkHelper;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AlbumsAdapter extends AbstractListAdapter<AlbumPojo, AlbumViewHolder> {

    // ##########################################################################
    // ############################ CLASS ATTRIBUTES ###########################
    // ##########################################################################

    public static final int VIEW_TYPE_ALBUM = 0;

    /**
     * Prefetching is switched on by a compile-time flag. ROWS_TO_PRELOAD times mItemsPerRow is how
     * many covers are warmed ahead, e.g. 1 row of 3 columns warms 3 covers.
     */
    private static final boolean PREFETCH_NEXT_ITEMS = true;
    private static final int ROWS_TO_PRELOAD = 1;

    // ##########################################################################
    // ########################## INSTANCE ATTRIBUTES ##########################
    // ##########################################################################

    private final int mAlbumCoverSize;
    /**
     * Column count of the grid, used both for the prefetch count and to tell where a position sits
     * inside its row.
     */
    private final int mItemsPerRow;
    private final int mDefaultBgColor;
    /**
     * Holds the sort header holder created by the most recent generateHeaderViewHolder call.
     */
    private RecyclerViewHolder mSortHeaderViewHolder;

    // ##########################################################################
    // ############################### CONSTRUCTOR #############################
    // ##########################################################################

    public AlbumsAdapter(Context context, int numItemsPerRow) {
        // The starting sort is the user's saved choice for list key 1, the same key the header's
        // listener saves to.
        super(SortUtils.getUserSortForList(null, 1), null);

        mItemsPerRow = numItemsPerRow;
        mDefaultBgColor = context.getResources().getColor(R.color.album_info_bg_color);
        mAlbumCoverSize = FansSdkHelper.Album.getSizeForListImg();
    }


    @Override
    protected boolean adapterHasStableIds() { return true; }

    @Override
    protected long getContentItemStableId(int contentPos, int adapterPos) {
        // Ids are a hash of the album id, so a row keeps its id when a re-sort moves it to another
        // position.
        return AppUtils.hash(getContentModel(contentPos).getId());
    }

    // ##########################################################################
    // ############################# CONTENT ITEMS #############################
    // ##########################################################################

    @Override
    public AlbumViewHolder generateContentViewHolder(ViewGroup parent, int contentViewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_album_list_item, parent, false);
        // Every content row uses the same layout and holder class; contentViewType is not
        // consulted.
        return new CollectionAlbumViewHolder(v, 0, mDefaultBgColor);
    }

    @Override
    public void onBindContentItemViewHolder(AlbumPojo item, AlbumViewHolder holder,
                                            int position) {

        holder.bind(item);
        // Cover prefetch only runs on API 21 and up, and only after the row itself has been bound.
        if (PREFETCH_NEXT_ITEMS && Build.VERSION.SDK_INT >= 21) {
            fetchNextItemsPics(position, ROWS_TO_PRELOAD * mItemsPerRow);
        }
    }

    private void fetchNextItemsPics(int pos, int numItems) {
        int lastPos = getLastContentBoundPos();
        // Binding the same position as getLastContentBoundPos gives no direction, so nothing is
        // fetched.
        if (pos == lastPos) {
            return;
        }

        // only prefetch when the item isn't the first one in its row
        boolean itemIsInLastRowPos = mItemsPerRow == 1 ||
                (pos % mItemsPerRow != 0);

        // With 3 per row, positions 0, 3 and 6 return here; with one per row every position goes
        // on.
        if (!itemIsInLastRowPos) {
            return;
        }

        // we're scrolling downs or up?
        boolean goingDown = pos > lastPos;
        // Going down, the counter runs 1..numItems and warms pos+1 onward: pos 5, lastPos 4, 3 per
        // row warms 6, 7, 8. Going up, it runs 0..numItems from pos-mItemsPerRow: pos 4, lastPos 5
        // warms 1 and 0, then -1 ends the loop.
        int numItemsCounter = goingDown ? 1 : 0;
        // Note: we're scrolling down and next item we want to fetch is pos + 1

        int posToBound = -1;
        int finalPos = getContentItemCount() - 1;

        while (numItemsCounter <= numItems) {
            if (goingDown) {
                posToBound = pos + numItemsCounter;
            } else {
                posToBound = pos - mItemsPerRow - numItemsCounter;
            }

            // bounds check
            if (posToBound < 0 || posToBound > finalPos) {
                // The loop stops at the first position out of range, so fewer than numItems covers
                // may be warmed near either end.
                break;
            }
            warmUpCache(getContentModel(posToBound));

            numItemsCounter++;
        }
    }

    /**
     * Runs a Picasso fetch with no target, which only fills the cache, center-cropped to
     * mAlbumCoverSize at normal priority. Null models are skipped.
     */
    private void warmUpCache(AlbumPojo item) {
        if (item != null) {
            PicassoHelper.centerCrop(
                    EncorePicasso.get().load(FansSdkHelper.Album.getCoverPath(item, mAlbumCoverSize)),
                    mAlbumCoverSize)
                    .priority(Picasso.Priority.NORMAL)
                    .fetch();
        }
    }


    // ##########################################################################
    // ################################ HEADERS ################################
    // ##########################################################################

    @Override
    public int getHeaderItemCount() {
        // The sort header is hidden while the list is empty, so an empty list shows only the
        // footer.
        return getContentItemCount() > 0 ? 1 : 0;
    }


    @Override
    protected int getHeaderItemViewType(int headerPosition) {
        switch (headerPosition) {
            case 0:
                return VIEW_TYPE_ALBUM;
            default:
                // Only header position 0 exists; any other position throws.
                throw new IllegalArgumentException("Albums: Unexpected header position " + headerPosition);
        }
    }


    @Override
    public RecyclerViewHolder generateHeaderViewHolder(ViewGroup parent, int headerViewType) {
        Context ctx = parent.getContext();
        // The selector is built with the current sort preselected and the options for list key 1.
        int currentSort = getCurrentSortOption();
        List<SortInfoPojo> sortOptions = SortUtils.getSortItemsForList(ctx, 1, currentSort);
        mSortHeaderViewHolder = new SortHeaderViewHolder2(new SortSelectView2(ctx, sortOptions, currentSort), headerViewType);
        return mSortHeaderViewHolder;
    }

    @Override
    protected void onBindHeaderItemViewHolder(RecyclerViewHolder headerViewHolder, int headerPosition) {
        if (headerViewHolder instanceof SortHeaderViewHolder2) {
            ((SortHeaderViewHolder2)headerViewHolder).setSortChangedListener(new SortSelectView2.OnSortChangeListener() {
                @Override
                public void onSortChanged(int newSortOption) {
                    // The choice is saved before the switch below, so an unknown option is already
                    // stored and sent to the data source when the default case throws.
                    SortUtils.saveUserSortForList(UserPrefsWrapper.getInstance(headerViewHolder.getView().getContext()),
                            1, newSortOption);

                    // tell the dataset about the new option, to keep things synch
                    LibraryDataManager.get().getAlbumsDS().setSortOption(newSortOption, false);

                    // Options 1 to 4 pair AlbumComparator's first argument 0 or 1 with its boolean
                    // true or false; any other value throws.
                    switch (newSortOption) {
                        case 1:
                            updateComparator(newSortOption, new SortUtils.AlbumComparator(0, true), true);
                            break;

                        case 2:
                            updateComparator(newSortOption, new SortUtils.AlbumComparator(0, false), true);
                            break;

                        case 3:
                            updateComparator(newSortOption, new SortUtils.AlbumComparator(1, true), true);
                            break;

                        case 4:
                            updateComparator(newSortOption, new SortUtils.AlbumComparator(1, false), true);
                            break;

                        default:
                            throw new IllegalArgumentException("AlbumsAdapter: unexpected sort option -> " + newSortOption);
                    }
                }
            });
        }
    }

    // ##########################################################################
    // ################################ FOOTERS ################################
    // ##########################################################################

    @Override
    public int getFooterItemCount() {
        // A footer always exists, even with no albums, to keep room for the player view.
        return 1;
    }


    @Override
    protected int getFooterItemViewType(int footerPosition) {
        switch (footerPosition) {
            case 0:
                return 0;
            default:
                throw new IllegalArgumentException("Albums: Unexpected footer position " + footerPosition);
        }
    }


    @Override
    public RecyclerViewHolder generateFooterViewHolder(ViewGroup parent, int footerViewType) {
        switch (footerViewType) {
            case 0:
                return new FooterPlayerSpaceViewHolder(AppUtils.getPlayerSpaceView(parent.getContext()), footerViewType);
            default:
                throw new IllegalArgumentException("Albums: Unexpected footer view type " + footerViewType);
        }
    }

}
