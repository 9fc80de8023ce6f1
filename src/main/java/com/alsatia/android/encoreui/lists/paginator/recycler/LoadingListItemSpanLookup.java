package com.alsatia.android.encoreui.lists.paginator.recycler;

/**
 * Lets the loading-more row occupy a chosen number of spans.
 */
public interface LoadingListItemSpanLookup {
    /**
     * Returns the number of span occupied by the loading more item.
     */
    public int getSpanSize();
}
