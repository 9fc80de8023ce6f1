/*
 * Discover video tile whose play tap asks the discover adapter for a play queue built from the
 * tapped item and position. Playback starts at an index the adapter derives from that same
 * position.
 */
package com.alsatia.encore.ui.adapters.viewholders.discover;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.encore.R;
import com.alsatia.encore.core.music.player.PlayerManager;
import com.alsatia.encore.ui.adapters.DiscoverAdapter;
import com.alsatia.encore.ui.adapters.viewholders.base.VideoViewHolder;
import com.alsatia.encore.utils.AppUtils;

import java.util.ArrayList;

public class DiscoverVideoViewHolder extends VideoViewHolder {

    public DiscoverVideoViewHolder(View itemView, int viewType) {
        super(itemView, viewType, null);
    }

    @Override
    protected void onVideoPlayClicked(PlayablePojo item, int adapterPos) {
        // A negative adapter position, such as when the holder no longer has one, is reported
        // through throwOrLog and nothing is played.
        if (adapterPos < 0) {
            AppUtils.throwOrLog("DiscoverVideoViewHolder", "onVideoPlayClicked pos < 0: " + adapterPos);
            return;
        }

        // Generate the play queue for this position
        DiscoverAdapter fansAdapter = (DiscoverAdapter) ((RecyclerView)itemView.getParent()).getAdapter();
        ArrayList<PlayablePojo> videoQueue = fansAdapter.generatePlayQueueForPosition(item, adapterPos);

        // Index to play from within the queue
        int videoOffset = fansAdapter.getSectionHeaderOffsetForPosition(adapterPos, false);
        PlayerManager.get().setPlayablesAndPlayFrom(videoQueue, videoOffset);
    }

    @Override
    protected int getDefaultVideoPhResId() {
        return R.drawable.ph_video_dark;
    }
}
