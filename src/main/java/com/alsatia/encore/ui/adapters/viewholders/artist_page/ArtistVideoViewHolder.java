/*
 * Video row for the artist page that overrides only the play action. When play is pressed, it
 * finds the videos adapter behind its RecyclerView, whether or not it is wrapped for pagination,
 * and hands all of that adapter's items to the player, starting at the tapped video.
 */
package com.alsatia.encore.ui.adapters.viewholders.artist_page;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alsatia.android.encoreui.lists.paginator.recycler.PaginateWrapperAdapter;
import com.alsatia.android.sdk.rest.pojo.AppearancePojo;
import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.encore.core.music.player.PlayerManager;
import com.alsatia.encore.ui.adapters.ArtistVideosAdapter;
import com.alsatia.encore.ui.adapters.viewholders.base.VideoViewHolder;
import com.alsatia.encore.utils.AppUtils;

public class ArtistVideoViewHolder extends VideoViewHolder {

    public ArtistVideoViewHolder(final View itemView, final int viewType,
                                 final AppearancePojo appearance) {
        super(itemView, viewType, appearance);
    }

    @Override
    protected void onVideoPlayClicked(final PlayablePojo item, final int adapterPos) {
        // A negative position, such as when the holder is no longer tied to an adapter item, is
        // reported through throwOrLog and then ignored.
        if(adapterPos < 0) {
            AppUtils.throwOrLog("ArtistVideoViewHolder", "onVideoPlayClicked pos < 0: " + adapterPos);
            return;
        }

        // The item view is expected to sit directly inside the RecyclerView.
        final RecyclerView parent = (RecyclerView) itemView.getParent();

        final RecyclerView.Adapter abstrAdapter = parent.getAdapter();
        final ArtistVideosAdapter implAdapter;
        // A paginating wrapper is unwrapped first, and its inner adapter must be an
        // ArtistVideosAdapter for the cast to hold.
        if(abstrAdapter instanceof PaginateWrapperAdapter) {
            implAdapter = ((ArtistVideosAdapter) ((PaginateWrapperAdapter) abstrAdapter).getWrappedAdapter());
        } else if(abstrAdapter instanceof ArtistVideosAdapter) {
            implAdapter = (ArtistVideosAdapter) abstrAdapter;
        } else {
            throw new RuntimeException("Wrong adapter: " + abstrAdapter);
        }

        // getContentPos turns the adapter position into the matching index in getItems, so the
        // player starts at the tapped video.
        PlayerManager.get().setPlayablesAndPlayFrom(implAdapter.getItems(),
                                                    implAdapter.getContentPos(adapterPos));
    }
}
