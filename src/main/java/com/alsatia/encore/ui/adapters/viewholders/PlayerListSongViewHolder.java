/*
 * Cover song row for the player's list, drawn on a dark background with a dark placeholder and
 * normal cover load priority. When a device feature check allows it, rows that are not the player
 * item are dimmed. Their alpha is updated on every player-item change, before the base class
 * handles that change.
 */
package com.alsatia.encore.ui.adapters.viewholders;

import android.view.View;

import com.alsatia.encore.R;
import com.alsatia.encore.utils.FeatureUtils;
import com.squareup.picasso.Picasso;

public class PlayerListSongViewHolder extends CoverSongViewHolder {

    private static final boolean FADE_NON_SELECTED_ITEMS = true;

    private final boolean mFadeNonSelectedItems;
    private final float mNonSelectedAlpha = 0.7f;

    public PlayerListSongViewHolder(View itemView, int selectionViewId) {
        super(itemView, selectionViewId);

        // Decided once per holder; when false, this class never touches the row's alpha.
        mFadeNonSelectedItems = FeatureUtils.enableFeatureOnDevice(4);

        // initially, this item is not selected
        if (mFadeNonSelectedItems) {
            itemView.setAlpha(mNonSelectedAlpha);
        }
    }

    @Override
    protected boolean hasLightThemeBg() {
        return false;
    }

    @Override
    protected int getDefaultCoverPhResId() {
        return R.drawable.ic_ph_album_small_dark;
    }

    @Override
    protected Picasso.Priority getCoverLoadPriority() {
        return Picasso.Priority.NORMAL;
    }

    @Override
    protected void setAsPlayerItemInternal(boolean selected, boolean isPlaying, boolean animatedSelectionChange) {
        if (mFadeNonSelectedItems) {
            // Full opacity for the selected player item, 0.7 for every other row.
            itemView.setAlpha(selected ? 1 : mNonSelectedAlpha);
        }
        super.setAsPlayerItemInternal(selected, isPlaying, animatedSelectionChange);
    }
}
