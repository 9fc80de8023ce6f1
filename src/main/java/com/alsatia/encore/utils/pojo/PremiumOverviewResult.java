package com.alsatia.encore.utils.pojo;

/**
 * Immutable outcome of FansAvailabilityHelper.showGoPremiumHelper. When no overview is needed,
 * that method returns false and true.
 */
public class PremiumOverviewResult {

    /**
     * Boolean holding whether or not a premium overview was displayed as a result
     * of the go premium check.
     */
    final boolean wasOverviewDisplayed;

    /**
     * Boolean holding whether or not the playable, upon which this premium check result is based,
     * should be loaded in the player.
     */
    final boolean shouldRequestSongLoad;

    public PremiumOverviewResult (boolean wasOverviewDisplayed, boolean shouldRequestSongLoad) {
        this.wasOverviewDisplayed = wasOverviewDisplayed;
        this.shouldRequestSongLoad = shouldRequestSongLoad;
    }

    public boolean wasOverviewDisplayed() {
        return wasOverviewDisplayed;
    }

    public boolean shouldRequestSongLoad() {
        return shouldRequestSongLoad;
    }
}
