/*
 * Sits between a RecyclerView and its real adapter. mForwarder relays each change of the wrapped
 * adapter at the same positions, so no offset is needed. The loading row, when shown, always sits
 * at the position equal to the wrapped item count, and displayLoadingRow reports its insertion or
 * removal there. Every per-item call checks isLoadingRow or the view type first, so the wrapped
 * adapter never sees the loading row. release() must be called when the wrapper is dropped, or the
 * wrapped adapter keeps notifying it.
 */
package com.alsatia.android.encoreui.lists.paginator.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.List;

/**
 * Shows the wrapped adapter's items and, while more data can be loaded, one loading row after
 * them. Items keep their positions, so the wrapped adapter's positions stay valid.
 */
public class PaginateWrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** View type of the loading row; chosen far from the small types adapters use. */
    static final int ITEM_VIEW_TYPE_LOADING = Integer.MAX_VALUE - 50;

    private final RecyclerView.Adapter mWrappedAdapter;
    private boolean mDisplayLoadingRow;

    /**
     * Relays changes unchanged because wrapped positions equal wrapper positions, and the loading
     * row only follows them.
     */
    private final RecyclerView.AdapterDataObserver mForwarder = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            notifyItemRangeChanged(positionStart, itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // A move is passed on as a full data change, so the list rebinds every row instead of
            // animating the move.
            notifyDataSetChanged();
        }
    };

    PaginateWrapperAdapter(RecyclerView.Adapter adapter, boolean displayLoadingRow) {
        mWrappedAdapter = adapter;
        mDisplayLoadingRow = displayLoadingRow;
        // Done in the constructor, before any observer is attached, because RecyclerView.Adapter
        // throws if stable ids are changed while observers are registered.
        setHasStableIds(adapter.hasStableIds());
        // This registration lasts until release(); RecyclerPaginate.unbind calls it.
        mWrappedAdapter.registerAdapterDataObserver(mForwarder);
    }

    public RecyclerView.Adapter getWrappedAdapter() {
        return mWrappedAdapter;
    }

    /** Stops forwarding the wrapped adapter's changes. */
    void release() {
        mWrappedAdapter.unregisterAdapterDataObserver(mForwarder);
    }

    void displayLoadingRow(boolean displayLoadingRow) {
        if (mDisplayLoadingRow != displayLoadingRow) {
            // The flag is updated before notifying, so getItemCount already gives the new count
            // when the RecyclerView asks.
            mDisplayLoadingRow = displayLoadingRow;
            if (displayLoadingRow) {
                // With 10 wrapped items the loading row is inserted at position 10, and removal is
                // reported at that same position.
                notifyItemInserted(mWrappedAdapter.getItemCount());
            } else {
                notifyItemRemoved(mWrappedAdapter.getItemCount());
            }
        }
    }

    boolean isLoadingRow(int position) {
        // When the row is hidden no position matches, so every position goes to the wrapped
        // adapter.
        return mDisplayLoadingRow && position == mWrappedAdapter.getItemCount();
    }

    @Override
    public int getItemCount() {
        return mWrappedAdapter.getItemCount() + (mDisplayLoadingRow ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // The wrapped adapter must not use ITEM_VIEW_TYPE_LOADING itself, or its holders would be
        // built and handled as loading rows.
        return isLoadingRow(position) ? ITEM_VIEW_TYPE_LOADING : mWrappedAdapter.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        // The loading row has no id of its own, even when the wrapped adapter uses stable ids.
        return isLoadingRow(position) ? RecyclerView.NO_ID : mWrappedAdapter.getItemId(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_VIEW_TYPE_LOADING) {
            FrameLayout row = new FrameLayout(parent.getContext());
            // 56 dp converted to pixels; at density 2.0 the row is 112 px high.
            int height = (int) (56 * parent.getResources().getDisplayMetrics().density);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            ProgressBar progress = new ProgressBar(parent.getContext());
            progress.setIndeterminate(true);
            row.addView(progress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            // ViewHolder is abstract, so an empty anonymous subclass is used.
            return new RecyclerView.ViewHolder(row) {
            };
        }
        return mWrappedAdapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The loading row's content is fixed when it is created, so it needs no binding.
        if (!isLoadingRow(position)) {
            mWrappedAdapter.onBindViewHolder(holder, position);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (!isLoadingRow(position)) {
            mWrappedAdapter.onBindViewHolder(holder, position, payloads);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Lifecycle calls are filtered by view type rather than position, because a recycled
        // holder may no longer have a valid position.
        if (holder.getItemViewType() != ITEM_VIEW_TYPE_LOADING) {
            mWrappedAdapter.onViewRecycled(holder);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if (holder.getItemViewType() != ITEM_VIEW_TYPE_LOADING) {
            mWrappedAdapter.onViewAttachedToWindow(holder);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (holder.getItemViewType() != ITEM_VIEW_TYPE_LOADING) {
            mWrappedAdapter.onViewDetachedFromWindow(holder);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Passing the attach through lets the wrapped adapter see the RecyclerView it is really
        // shown in.
        mWrappedAdapter.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        mWrappedAdapter.onDetachedFromRecyclerView(recyclerView);
    }
}
