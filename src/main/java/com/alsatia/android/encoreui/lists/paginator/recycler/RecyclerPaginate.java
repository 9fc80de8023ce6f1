package com.alsatia.android.encoreui.lists.paginator.recycler;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import com.alsatia.android.encoreui.lists.RecyclerView22Wrapper;
import com.alsatia.android.encoreui.lists.paginator.Paginate;

/**
 * Paginates a RecyclerView: when the last visible item comes within the trigger threshold of the
 * end, asks the callbacks to load more, unless they are loading or have loaded everything. The
 * list's adapter is wrapped in a {@link PaginateWrapperAdapter} that adds a loading row, shown
 * from the start unless the callbacks have loaded everything, then as setHasMoreDataToLoad says.
 */
public class RecyclerPaginate extends Paginate {

    private final RecyclerView22Wrapper mRecyclerView;
    private final Callbacks mCallbacks;
    private final int mLoadingTriggerThreshold;
    private final boolean mLoadMoreOnEmptyAdapter;
    private final RecyclerView.Adapter mOriginalAdapter;
    private final PaginateWrapperAdapter mWrapperAdapter;
    private GridLayoutManager.SpanSizeLookup mOriginalSpanSizeLookup;

    private final RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            checkEndOffset();
        }
    };

    private final RecyclerView.AdapterDataObserver mDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            onAdapterDataChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            onAdapterDataChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            onAdapterDataChanged();
        }
    };

    RecyclerPaginate(RecyclerView22Wrapper recyclerView, Callbacks callbacks, int loadingTriggerThreshold,
                     boolean loadMoreOnEmptyAdapter) {
        mRecyclerView = recyclerView;
        mCallbacks = callbacks;
        mLoadingTriggerThreshold = loadingTriggerThreshold;
        mLoadMoreOnEmptyAdapter = loadMoreOnEmptyAdapter;

        mOriginalAdapter = recyclerView.getAdapter();
        if (mOriginalAdapter == null) {
            throw new IllegalStateException("Set the adapter of the RecyclerView before paginating it");
        }
        mWrapperAdapter = new PaginateWrapperAdapter(mOriginalAdapter, !callbacks.hasLoadedAllItems());
        mOriginalAdapter.registerAdapterDataObserver(mDataObserver);
        recyclerView.setAdapter(mWrapperAdapter);

        // In a grid the loading row takes a whole row.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) recyclerView.getLayoutManager();
            mOriginalSpanSizeLookup = grid.getSpanSizeLookup();
            final GridLayoutManager.SpanSizeLookup original = mOriginalSpanSizeLookup;
            final LoadingListItemSpanLookup loadingSpanLookup = new LoadingListItemSpanLookup() {
                @Override
                public int getSpanSize() {
                    return grid.getSpanCount();
                }
            };
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (mWrapperAdapter.isLoadingRow(position)) {
                        return loadingSpanLookup.getSpanSize();
                    }
                    return original.getSpanSize(position);
                }
            });
        }

        recyclerView.addOnScrollListener(mOnScrollListener);
        checkEndOffset();
    }

    @Override
    public void setHasMoreDataToLoad(boolean hasMoreDataToLoad) {
        mWrapperAdapter.displayLoadingRow(hasMoreDataToLoad);
    }

    /**
     * Gives the list its own adapter and layout back and stops watching it.
     */
    @Override
    public void unbind() {
        mRecyclerView.removeOnScrollListener(mOnScrollListener);
        mOriginalAdapter.unregisterAdapterDataObserver(mDataObserver);
        mWrapperAdapter.release();
        if (mRecyclerView.getLayoutManager() instanceof GridLayoutManager && mOriginalSpanSizeLookup != null) {
            ((GridLayoutManager) mRecyclerView.getLayoutManager()).setSpanSizeLookup(mOriginalSpanSizeLookup);
        }
        mRecyclerView.setAdapter(mOriginalAdapter);
    }

    private void onAdapterDataChanged() {
        checkEndOffset();
    }

    /**
     * Asks for more when the list is empty (if allowed) or when no more than the threshold of
     * items are left below the last visible one.
     */
    void checkEndOffset() {
        int totalItemCount = mOriginalAdapter.getItemCount();
        boolean trigger;
        if (totalItemCount == 0) {
            trigger = mLoadMoreOnEmptyAdapter;
        } else {
            int lastVisible = findLastVisibleItemPosition(mRecyclerView.getLayoutManager());
            trigger = lastVisible != RecyclerView.NO_POSITION
                    && totalItemCount - 1 - lastVisible <= mLoadingTriggerThreshold;
        }

        if (trigger && !mCallbacks.isLoading() && !mCallbacks.hasLoadedAllItems()) {
            mCallbacks.onLoadMore();
        }
    }

    private static int findLastVisibleItemPosition(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int last = RecyclerView.NO_POSITION;
            for (int position : ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null)) {
                last = Math.max(last, position);
            }
            return last;
        }
        return RecyclerView.NO_POSITION;
    }

    public static class Builder {

        private static final int DEFAULT_LOADING_TRIGGER_THRESHOLD = 5;

        private final RecyclerView22Wrapper mRecyclerView;
        private final Callbacks mCallbacks;
        private int mLoadingTriggerThreshold = DEFAULT_LOADING_TRIGGER_THRESHOLD;
        private boolean mLoadMoreOnEmptyAdapter = true;

        public Builder(RecyclerView22Wrapper recyclerView, Callbacks callbacks) {
            mRecyclerView = recyclerView;
            mCallbacks = callbacks;
        }

        /**
         * @param threshold how many items may be left below the last visible one when loading
         *                  more starts
         */
        public Builder setLoadingTriggerThreshold(int threshold) {
            mLoadingTriggerThreshold = threshold;
            return this;
        }

        /**
         * @param loadMoreOnEmptyAdapter whether an empty list asks for its first items itself
         */
        public Builder setLoadMoreOnEmptyAdapter(boolean loadMoreOnEmptyAdapter) {
            mLoadMoreOnEmptyAdapter = loadMoreOnEmptyAdapter;
            return this;
        }

        public Paginate build() {
            return new RecyclerPaginate(mRecyclerView, mCallbacks, mLoadingTriggerThreshold,
                    mLoadMoreOnEmptyAdapter);
        }
    }
}
