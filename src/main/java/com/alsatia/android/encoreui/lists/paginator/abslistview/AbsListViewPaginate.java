/*
 * Connects a paging source to an AbsListView. The constructor makes this object the list's scroll
 * listener and sets the footer from whether the callbacks report everything loaded. Each onScroll
 * call then decides whether to ask the callbacks for more. setHasMoreDataToLoad adds or removes
 * the single progress footer, and unbind reverses both steps. The Builder defaults to a threshold
 * of 5 and to loading from an empty list.
 */
package com.alsatia.android.encoreui.lists.paginator.abslistview;

import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.alsatia.android.encoreui.lists.paginator.Paginate;

/**
 * Paginates an AbsListView: when the last visible item comes within the trigger threshold of the
 * end, asks the callbacks to load more, unless they are loading or have loaded everything. In a
 * ListView a loading footer is shown while there is more data to load.
 * <p/>
 * It takes the list's scroll listener: unbind() clears it.
 */
public class AbsListViewPaginate extends Paginate implements AbsListView.OnScrollListener {

    private final AbsListView mAbsListView;
    private final Callbacks mCallbacks;
    private final int mLoadingTriggerThreshold;
    private final boolean mLoadMoreOnEmptyAdapter;
    /**
     * Non-null exactly while the footer is attached to the ListView; onScroll uses this to leave
     * the footer out of the item count.
     */
    private ProgressBar mLoadingFooter;

    AbsListViewPaginate(AbsListView absListView, Callbacks callbacks, int loadingTriggerThreshold,
                        boolean loadMoreOnEmptyAdapter) {
        mAbsListView = absListView;
        mCallbacks = callbacks;
        mLoadingTriggerThreshold = loadingTriggerThreshold;
        mLoadMoreOnEmptyAdapter = loadMoreOnEmptyAdapter;

        // Replaces any scroll listener the list already had.
        absListView.setOnScrollListener(this);
        setHasMoreDataToLoad(!callbacks.hasLoadedAllItems());
    }

    /**
     * Only scroll positions matter, so state changes are ignored.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The loading footer is not an item.
        int itemCount = totalItemCount - (mLoadingFooter != null ? 1 : 0);
        // With 20 items, firstVisibleItem 10 and 5 visible, lastVisible is 14 and 20 - 1 - 14 = 5
        // items remain, which triggers at the default threshold of 5.
        boolean trigger;
        if (itemCount <= 0) {
            // Nothing is visible to measure, so the flag alone decides.
            trigger = mLoadMoreOnEmptyAdapter;
        } else {
            int lastVisible = firstVisibleItem + visibleItemCount - 1;
            // Requiring a visible item keeps a list that has not laid out any rows from
            // triggering.
            trigger = visibleItemCount > 0 && itemCount - 1 - lastVisible <= mLoadingTriggerThreshold;
        }

        // onScroll fires on every scroll step, so the loading check keeps one load from being
        // requested over and over.
        if (trigger && !mCallbacks.isLoading() && !mCallbacks.hasLoadedAllItems()) {
            mCallbacks.onLoadMore();
        }
    }

    @Override
    public void setHasMoreDataToLoad(boolean hasMoreDataToLoad) {
        // Footers exist only on ListView, so a GridView still paginates but shows no loading
        // indicator.
        if (!(mAbsListView instanceof ListView)) {
            return;
        }
        ListView listView = (ListView) mAbsListView;
        // The null checks make repeated calls with the same value do nothing, so at most one
        // footer is ever added.
        if (hasMoreDataToLoad && mLoadingFooter == null) {
            mLoadingFooter = new ProgressBar(listView.getContext());
            mLoadingFooter.setIndeterminate(true);
            // Passing false keeps the footer from being selectable or clickable.
            listView.addFooterView(mLoadingFooter, null, false);
        } else if (!hasMoreDataToLoad && mLoadingFooter != null) {
            listView.removeFooterView(mLoadingFooter);
            mLoadingFooter = null;
        }
    }

    @Override
    public void unbind() {
        mAbsListView.setOnScrollListener(null);
        // Removes the footer, since nothing will load more once the listener is gone.
        setHasMoreDataToLoad(false);
    }

    public static class Builder {

        private static final int DEFAULT_LOADING_TRIGGER_THRESHOLD = 5;

        private final AbsListView mAbsListView;
        private final Callbacks mCallbacks;
        private int mLoadingTriggerThreshold = DEFAULT_LOADING_TRIGGER_THRESHOLD;
        private boolean mLoadMoreOnEmptyAdapter = true;

        public Builder(AbsListView absListView, Callbacks callbacks) {
            mAbsListView = absListView;
            mCallbacks = callbacks;
        }

        public Builder setLoadingTriggerThreshold(int threshold) {
            mLoadingTriggerThreshold = threshold;
            return this;
        }

        public Builder setLoadMoreOnEmptyAdapter(boolean loadMoreOnEmptyAdapter) {
            mLoadMoreOnEmptyAdapter = loadMoreOnEmptyAdapter;
            return this;
        }

        public Paginate build() {
            return new AbsListViewPaginate(mAbsListView, mCallbacks, mLoadingTriggerThreshold,
                    mLoadMoreOnEmptyAdapter);
        }
    }
}
