/*
 * Receives the start and the finish of a hydrate, with success and the hydrated count.
 */
package com.alsatia.encore.core.data_source.sync;

public interface HydraterStateListener {
    public void onHydrateStarted();
    public void onHydrateFinished(boolean successful, int playablesHydrated);
}
