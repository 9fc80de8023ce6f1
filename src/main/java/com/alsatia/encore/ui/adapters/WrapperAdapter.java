/*
 * Presents a wrapped RecyclerView adapter's items between a list of header views and a list of
 * footer views, as one adapter. Positions run headers first, then wrapped items, then footers.
 * getItemViewType encodes each position's section as a range of view types, and onCreateViewHolder
 * decodes that range to build a header or footer holder or to delegate to the wrapped adapter. An
 * observer registered on the wrapped adapter forwards its change notifications, shifted by the
 * header count. Each wrapped adapter class gets its own block of view types, kept in a map for the
 * life of this wrapper.
 */
package com.alsatia.encore.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;

import com.alsatia.android.encoreui.view_holders.RecyclerViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter to wrap other adapter.
 * Warning: Be careful if you point to this data from outside (for example using <link>getWrappedAdapter()<link>)
 */
@Deprecated
public class WrapperAdapter<AdapterType extends AbstractRecyclerAdapter> extends RecyclerView.Adapter<RecyclerViewHolder> {

    /**
     * Header view types are HEADERS_START plus the header index, so ten headers fit below
     * FOOTERS_START; footers likewise fill the ten values below ITEMS_START.
     */
    private static final int HEADERS_START = Integer.MIN_VALUE;
    private static final int FOOTERS_START = Integer.MIN_VALUE + 10;

    private static final int ITEMS_START = Integer.MIN_VALUE + 20; //offset to avoid colliding with headers and footers

    /**
     * Width of the view-type block reserved for each wrapped adapter class; the wrapped adapter's
     * own types are added to the start of its block.
     */
    private static final int ADAPTER_MAX_TYPES = 100;

    private AdapterType mWrappedAdapter;

    /**
     * Shifts every forwarded position by the current header count, since wrapped position 0 sits
     * after all headers; with 2 headers, an insert at wrapped position 4 becomes an insert at 6.
     */
    private RecyclerView.AdapterDataObserver mDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(getHeaderCount() + positionStart, itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(getHeaderCount() + positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(getHeaderCount() + positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            int headerCount = getHeaderCount();
            notifyItemMoved(fromPosition + headerCount, toPosition + headerCount);
        }
    };

    private OnHeaderClickListener mOnHeaderClickListener;
    private OnFooterClickListener mOnFooterClickListener;

    private List<View> mHeaderViews = new ArrayList<>();
    private List<View> mFooterViews = new ArrayList<>();

    /**
     * Maps each wrapped adapter class ever set to the start of its view-type block; entries are
     * never removed, so switching back to an earlier class reuses its block.
     */
    private Map<Class, Integer> mItemTypesOffset = new HashMap<>();

    public interface OnHeaderClickListener {

        void onHeaderClick(WrapperAdapter wrapperAdapter, HeaderFooterVH headerVh, View view, int position);
    }

    public interface OnFooterClickListener {

        void onFooterClick(WrapperAdapter wrapperAdapter, HeaderFooterVH headerVh, View view, int position);
    }

    public WrapperAdapter(AdapterType wrappedAdapter) {
        setWrappedAdapter(wrappedAdapter);
    }

    public void setAdapter(AdapterType wrappedAdapter) {
        // The old items are announced as removed before the swap, while their count can still be
        // read from the old adapter, and the new ones as inserted after it, both starting right
        // after the headers.
        if (mWrappedAdapter != null && mWrappedAdapter.getItemCount() > 0) {
            notifyItemRangeRemoved(getHeaderCount(), mWrappedAdapter.getItemCount());
        }
        setWrappedAdapter(wrappedAdapter);
        notifyItemRangeInserted(getHeaderCount(), mWrappedAdapter.getItemCount());
    }

    public void setOnHeaderClickListener(OnHeaderClickListener clickListener) {
        mOnHeaderClickListener = clickListener;
    }

    public void setOnFooterClickListener(OnFooterClickListener clickListener) {
        mOnFooterClickListener = clickListener;
    }

    public boolean isHeader(int position) {
        return position < getHeaderCount();
    }

    public boolean isFooter(int position) {
        // Footers begin after headers plus wrapped items; with 2 headers and 3 items, positions 5
        // and up are footers.
        return position >= getHeaderCount() + mWrappedAdapter.getItemCount();
    }

    public boolean isHeaderOrFooter(int position) {
        return isHeader(position) || isFooter(position);
    }

    public AdapterType getWrappedAdapter() {
        return mWrappedAdapter;
    }

    @Override
    public int getItemViewType(int position) {
        int headerCount = getHeaderCount();
        int viewType;
        if (position < headerCount) {
            viewType = HEADERS_START + position;
        } else {
            int wrappedItemCount = mWrappedAdapter.getItemCount();
            if (position < headerCount + wrappedItemCount) {
                // With the first registered class at offset ITEMS_START, wrapped type 3 becomes
                // ITEMS_START + 3; onCreateViewHolder subtracts the same offset to get 3 back.
                viewType = getAdapterTypeOffset() + mWrappedAdapter.getItemViewType(position - headerCount);
            } else {
                // The footer index is the position past headers and items: with 2 headers and 3
                // items, position 5 maps to FOOTERS_START + 0.
                viewType = FOOTERS_START + position - headerCount - wrappedItemCount;
            }
        }
        return viewType;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        RecyclerViewHolder holder;
        // Ranges are tested in ascending order, so a type below the header limit is a header, one
        // below the footer limit is a footer, and anything else belongs to the wrapped adapter.
        if (viewType < HEADERS_START + getHeaderCount()) {
            final HeaderFooterVH headerVh = new HeaderFooterVH(getHeaderView(viewType), viewType, true);
            holder = headerVh;
            if (headerVh.isClickable()) {
                headerVh.getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time, so it reflects any moves or inserts
                        // made since the holder was created.
                        onClickHeader(headerVh, headerVh.getView(), headerVh.getAdapterPosition());
                    }
                });
            }
        } else if (viewType < FOOTERS_START + getFooterCount()) {
            final HeaderFooterVH headerVh = new HeaderFooterVH(getFooterView(viewType), viewType, false);
            holder = headerVh;
            if (headerVh.isClickable()) {
                headerVh.getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickFooter(headerVh, headerVh.getView(), headerVh.getAdapterPosition());
                    }
                });
            }
        } else {
            int wrappedItemViewType = viewType - getAdapterTypeOffset();
            holder = mWrappedAdapter.onCreateViewHolder(parent, wrappedItemViewType);
        }
        return holder;
    }

    private void onClickHeader(HeaderFooterVH headerVh, View view, int position) {
        if (mOnHeaderClickListener != null) {
            mOnHeaderClickListener.onHeaderClick(this, headerVh, view, position);
        }
    }

    private void onClickFooter(HeaderFooterVH headerVh, View view, int position) {
        if (mOnFooterClickListener != null) {
            mOnFooterClickListener.onFooterClick(this, headerVh, view, position);
        }
    }

    private View getHeaderView(int viewType) {
        View header = mHeaderViews.get(viewType - HEADERS_START);
        // Each header is a single View instance reused for every holder created for it, so it is
        // detached from any previous parent first; Android refuses to add a view that already has
        // a parent.
        if (header.getParent() != null) {
            ((ViewManager)header.getParent()).removeView(header);
        }
        return header;
    }

    private View getFooterView(int viewType) {
        View header = mFooterViews.get(viewType - FOOTERS_START);
        if (header.getParent() != null) {
            ((ViewManager)header.getParent()).removeView(header);
        }
        return header;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        int headerCount = getHeaderCount();
        // Header and footer holders need no binding; only positions inside the wrapped range are
        // delegated, translated back to wrapped positions.
        if (position >= headerCount && position < headerCount + mWrappedAdapter.getItemCount()) {
            mWrappedAdapter.onBindViewHolder(holder, position - headerCount);
        }
    }

    /**
     * Only appends to the list and sends no change notification; each new header shifts every
     * later position and view type.
     */
    public void addHeaderView(View headerView) {
        mHeaderViews.add(headerView);
    }

    public void addFooterView(View headerView) {
        mFooterViews.add(headerView);
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + getFooterCount() + getWrappedItemCount();
    }

    public int getWrappedItemCount() {
        return mWrappedAdapter == null ? 0 : mWrappedAdapter.getItemCount();
    }

    public int getHeaderCount() {
        return mHeaderViews.size();
    }

    public int getFooterCount() {
        return mFooterViews.size();
    }

    private void setWrappedAdapter(AdapterType wrappedAdapter) {
        // The observer is detached from the old adapter before the swap, so its later changes stop
        // being forwarded, and is then attached to the new one.
        if (mWrappedAdapter != null) {
            mWrappedAdapter.unregisterAdapterDataObserver(mDataObserver);
        }
        mWrappedAdapter = wrappedAdapter;
        Class type = mWrappedAdapter.getClass();
        if (!mItemTypesOffset.containsKey(type)) {
            putAdapterTypeOffset(type);
        }
        mWrappedAdapter.registerAdapterDataObserver(mDataObserver);
    }

    private void putAdapterTypeOffset(Class type) {
        // The block start is ITEMS_START plus 100 times the number of classes already mapped: the
        // first class gets ITEMS_START, the second ITEMS_START + 100.
        mItemTypesOffset.put(type, ITEMS_START + mItemTypesOffset.size() * ADAPTER_MAX_TYPES);
    }

    private int getAdapterTypeOffset() {
        return mItemTypesOffset.get(mWrappedAdapter.getClass());
    }


    /**
     * Holder for header and footer views; bind does nothing because the views are supplied
     * ready-made, and isClickable is always true, so onCreateViewHolder always attaches a click
     * listener that reports to the header or footer listener.
     */
    public static class HeaderFooterVH extends RecyclerViewHolder {

        final boolean mIsHeader;

        public HeaderFooterVH(View view, int viewType, boolean isHeader) {
            super(view, viewType);
            mIsHeader = isHeader;
        }

        @Override
        public boolean isHeader() {
            return mIsHeader;
        }

        @Override
        public void bind(Object data) {

        }

        @Override
        public boolean isClickable() {
            return true;
        }
    }
}
