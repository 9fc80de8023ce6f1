package com.alsatia.encore.utils.pojo;

import com.balysv.materialmenu.MaterialMenuDrawable;

/**
 * Data structure holding info for determining whether or not to change the
 * toolbar up indicator and the player screen availability.
 */
public class UiState {

    /**
     * Holds what should be the new state of the toolbar up indicator.
     */
    public MaterialMenuDrawable.IconState iconState;

    /**
     * Whether or not the player screen was hidden.
     */
    public boolean wasPlayerHidden;

    /**
     * Values are stored as given with no checks, so iconState may be null. Both fields stay public
     * and mutable afterwards.
     */
    public UiState (MaterialMenuDrawable.IconState iconState, boolean wasPlayerHidden) {
        this.iconState = iconState;
        this.wasPlayerHidden = wasPlayerHidden;
    }
}
