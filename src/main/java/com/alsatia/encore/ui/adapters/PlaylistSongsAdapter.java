/*
 * Song list backed by a PersistableDataSource that reuses the SongsAdapter rows and footer but
 * handles its own sort header. When the user picks a sort, the choice is saved to user
 * preferences, passed to the data source, and, for options sorted in memory, turned into a
 * PlayableComparator applied through updateComparator. Options 13 and 14 are left to the data
 * source's database sort.
 */
package com.alsatia.encore.ui.adapters;

import android.content.Context;
import android.view.ViewGroup;

import com.alsatia.android.encoreui.view_holders.RecyclerViewHolder;
import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.encore.storage.dbflow.data_sources.PersistableDataSource;
import com.alsatia.encore.storage.prefs.UserPrefsWrapper;
import com.alsatia.encore.ui.adapters.viewholders.SortHeaderViewHolder2;
import com.alsatia.encore.ui.views.sort.SortInfoPojo;
import com.alsatia.encore.ui.views.sort.SortSelectView2;
import com.alsatia.encore.utils.SortUtils;

import java.util.ArrayList;
import java.util.List;

public class PlaylistSongsAdapter extends SongsAdapter {

    /**
     * Receives every sort change made from the header; it is set once by the constructor.
     */
    PersistableDataSource<PlayablePojo> mDataSource;


    public PlaylistSongsAdapter(PersistableDataSource<PlayablePojo> dataSource) {
        // Starts empty, with the saved sort for list key 6 and no comparator.
        super(new ArrayList<PlayablePojo>(), SortUtils.getUserSortForList(null, 6), null);
        mDataSource = dataSource;
    }

    /**
     * Builds the sort selector from the current sort option, so the header shows the active choice
     * each time it is created.
     */
    @Override
    public RecyclerViewHolder generateHeaderViewHolder(ViewGroup parent, int headerViewType) {
        final Context ctx = parent.getContext();
        int currentSort = getCurrentSortOption();
        List<SortInfoPojo> items = SortUtils.getSortItemsForList(ctx, 6, currentSort);
        SortSelectView2 sortView = new SortSelectView2(ctx, items, currentSort);
        return new SortHeaderViewHolder2(sortView, headerViewType);
    }

    @Override
    protected void onBindHeaderItemViewHolder(RecyclerViewHolder headerViewHolder, int headerPosition) {
        if (headerViewHolder instanceof SortHeaderViewHolder2){
            ((SortHeaderViewHolder2) headerViewHolder).setSortChangedListener(new SortSelectView2.OnSortChangeListener() {
                @Override
                public void onSortChanged(int newSort) {
                    final Context ctx = headerViewHolder.getView().getContext();
                    SortUtils.saveUserSortForList(UserPrefsWrapper.getInstance(ctx), 6, newSort);

                    // Only options 13 and 14 ask the data source to sort on the database; every
                    // other option is sorted in memory below.
                    boolean sortOnDb = (newSort == 13 || newSort == 14);
                    mDataSource.setSortOption(newSort, sortOnDb);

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
                        // With no updateComparator call here, the adapter keeps whatever
                        // comparator it already had.
                        case 13:
                        case 14:
                            // these are sorted on the database, no comparator needed
                            break;
                        // Any option not listed throws from inside the listener, at the moment the
                        // user changes the sort.
                        default:
                            throw new IllegalArgumentException("PlaylistSongsAdapter: unexpected sort option -> " + newSort);
                    }
                }
            });
        }
    }

}
