/*
 * Hooks for marking a row as the player's item and its playback state.
 */
package com.alsatia.encore.ui.adapters.viewholders.base;

public interface IListPlayableEvents {

    public void setAsPlayerItem(boolean isCurrentItem, boolean animate);
    public void updatePlayerState(boolean playingOrPreparingToPlay);

}
