package com.alsatia.encore.core.bus.events;

import com.alsatia.encore.ui.adapters.AbstractRecyclerAdapter;

/**
 * Tells the UI a given adapter has sorted its content and it requires re-binding
 */
public class ContentSortedEv {
    AbstractRecyclerAdapter mAdapter;

    /**
     * Subscribers should rebind whatever is backed by this adapter. The adapter is held by
     * reference.
     */
    public ContentSortedEv(AbstractRecyclerAdapter adapter) {
        mAdapter = adapter;
    }

    public AbstractRecyclerAdapter getAdapter() {
        return mAdapter;
    }
}
