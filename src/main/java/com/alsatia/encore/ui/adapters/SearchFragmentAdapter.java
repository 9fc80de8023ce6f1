/*
 * Shows artist search results as one row per artist, followed by a single player-space footer.
 * Rows get stable ids from hashed artist ids, so RecyclerView can track them when the results
 * change.
 */
package com.alsatia.encore.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alsatia.android.encoreui.view_holders.RecyclerViewHolder;
import com.alsatia.android.sdk.rest.pojo.ArtistPojo;
import com.alsatia.encore.R;
import com.alsatia.encore.ui.adapters.pojo.media.FansArtistPojo;
import com.alsatia.encore.ui.adapters.viewholders.FooterPlayerSpaceViewHolder;
import com.alsatia.encore.ui.adapters.viewholders.search.SearchResultViewHolder;
import com.alsatia.encore.utils.AppUtils;

public class SearchFragmentAdapter extends AbstractListAdapter<ArtistPojo, SearchResultViewHolder> {

	@Override
	public SearchResultViewHolder generateContentViewHolder(ViewGroup viewGroup, int viewType) {
		LayoutInflater li = LayoutInflater.from(viewGroup.getContext());
		final View v = li.inflate(R.layout.view_search_list_artist_item, viewGroup, false);
		// The view type chosen by the base class is passed straight to the holder.
		return new SearchResultViewHolder(v, viewType);
	}

	@Override
	public void onBindContentItemViewHolder(ArtistPojo data, SearchResultViewHolder holder, int contentPosition) {
		// The content must hold FansArtistPojo instances; any other ArtistPojo fails this cast
		// with a ClassCastException at bind time.
		holder.bind((FansArtistPojo) data);
	}

	@Override
	protected boolean adapterHasStableIds() {
		return true;
	}

	@Override
	protected long getContentItemStableId(int contentPos, int adapterPos) {
		// Hashes the artist id so each row keeps its id when the results reorder.
		return AppUtils.hash(getContentModel(contentPos).getId());
	}

	// ------------------------------------------------------------------------------------------
	// Footer
	// ------------------------------------------------------------------------------------------

	@Override
	public int getFooterItemCount() {
		// One footer, at position 0 with view type 0, holding the player-space view.
		return 1;
	}

	@Override
	protected int getFooterItemViewType(int footerPosition) {
		switch (footerPosition){
			case 0: return 0;
			default:
				throw new IllegalArgumentException("Search: Unexpected footer position " + footerPosition);
		}
	}

	@Override
	public RecyclerViewHolder generateFooterViewHolder(ViewGroup parent, int footerViewType) {
		switch (footerViewType) {
			case 0:
				return new FooterPlayerSpaceViewHolder(AppUtils.getPlayerSpaceView(parent.getContext()), footerViewType);
			default:
				throw new IllegalArgumentException("Search: Unexpected footer view type " + footerViewType);
		}
	}

}
