/*
 * A SongsAdapter for an artist's full song list that starts with an empty list, the default sort
 * for list key 5 and no header rows.
 */
package com.alsatia.encore.ui.adapters;

import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.encore.utils.SortUtils;

import java.util.ArrayList;

public class ArtistAllSongsAdapter extends SongsAdapter {

    // ##########################################################################
    // ############################### CONSTRUCTOR #############################
    // ##########################################################################
    public ArtistAllSongsAdapter() {
        super(new ArrayList<PlayablePojo>(),
                SortUtils.getDefaultSortForList(5),
                null);
    }

    // ##########################################################################
    // ############################### HEADER ITEMS ############################
    // ##########################################################################
    @Override
    public int getHeaderItemCount() {
        // No header rows are shown for this list, whatever the sort.
        return 0;
    }
}
