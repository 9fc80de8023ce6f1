/*
 * Splits a RecyclerView adapter's rows into three consecutive runs: headers, then content, then
 * footers, each sized by the subclass's count methods. Every adapter callback goes to the matching
 * part's hook, with the position made relative to that run. View types are shifted into separate
 * bands by adding a per-part offset in getItemViewType and subtracting it again in
 * onCreateViewHolder. The content notify methods add the header count, and counts are re-read on
 * each call, so they must already match the data when a bind or notify happens.
 */
package com.alsatia.encore.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.alsatia.android.encoreui.view_holders.RecyclerViewHolder;

/**
 * A recycler adapter made of three parts shown in order: headers, content and footers. Subclasses
 * work with positions relative to each part ("header position", "content position", "footer
 * position"); this class turns them into adapter positions and back.
 */
public abstract class HeaderFooterAdapter<ViewHolderType extends RecyclerViewHolder> extends RecyclerView.Adapter<RecyclerViewHolder> {

    /**
     * Each part's view types live in a band of their own, so the same type number can be used by a
     * header, a content item and a footer. A part's types must stay within 0..VIEW_TYPE_MAX_COUNT-1.
     */
    private static final int VIEW_TYPE_MAX_COUNT = 1000;
    private static final int HEADER_VIEW_TYPE_OFFSET = 0;
    /**
     * The bands come out as headers 0..999, content 1000..1999 and footers 2000..2999.
     */
    private static final int CONTENT_VIEW_TYPE_OFFSET = HEADER_VIEW_TYPE_OFFSET + VIEW_TYPE_MAX_COUNT;
    private static final int FOOTER_VIEW_TYPE_OFFSET = CONTENT_VIEW_TYPE_OFFSET + VIEW_TYPE_MAX_COUNT;

    /***********************************
     * ADAPTER
     **********************************/
    @Override
    public final int getItemCount() {
        // With 2 headers, 5 content items and 1 footer the adapter reports 8 rows, and the footer
        // sits at position 7.
        return getHeaderItemCount() + getContentItemCount() + getFooterItemCount();
    }

    @Override
    public final int getItemViewType(int position) {
        // Both counts are read once, so the three range tests below agree with each other within
        // this call.
        final int headerCount = getHeaderItemCount();
        final int contentCount = getContentItemCount();
        // With 2 headers and 5 content items: position 1 is header 1, position 4 is content 2
        // (type +1000), and position 7 is footer 0 (type +2000).
        if (position < headerCount) {
            // The range check runs before the offset is added. Otherwise a header type of 1000
            // would be read back by onCreateViewHolder as content type 0.
            return checkViewType(getHeaderItemViewType(position)) + HEADER_VIEW_TYPE_OFFSET;
        } else if (position < headerCount + contentCount) {
            return checkViewType(getContentItemViewType(position - headerCount)) + CONTENT_VIEW_TYPE_OFFSET;
        } else {
            return checkViewType(getFooterItemViewType(position - headerCount - contentCount)) + FOOTER_VIEW_TYPE_OFFSET;
        }
    }

    @Override
    public final RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each test is only a lower bound, so the bands must be tried from the highest down. For
        // example, 2003 becomes footer type 3, 1003 becomes content type 3, and 3 stays header
        // type 3.
        if (viewType >= FOOTER_VIEW_TYPE_OFFSET) {
            return onCreateFooterItemViewHolder(parent, viewType - FOOTER_VIEW_TYPE_OFFSET);
        } else if (viewType >= CONTENT_VIEW_TYPE_OFFSET) {
            return onCreateContentItemViewHolder(parent, viewType - CONTENT_VIEW_TYPE_OFFSET);
        } else {
            return onCreateHeaderItemViewHolder(parent, viewType - HEADER_VIEW_TYPE_OFFSET);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void onBindViewHolder(RecyclerViewHolder holder, int position) {
        final int headerCount = getHeaderItemCount();
        final int contentCount = getContentItemCount();
        // Uses the same position split as getItemViewType.
        if (position < headerCount) {
            onBindHeaderItemViewHolder(holder, position);
        } else if (position < headerCount + contentCount) {
            // The unchecked cast holds because content rows carry content-band types, and
            // RecyclerView only reuses a holder for rows of the type it was created for, which
            // here is onCreateContentItemViewHolder's ViewHolderType.
            onBindContentItemViewHolder((ViewHolderType) holder, position - headerCount);
        } else {
            onBindFooterItemViewHolder(holder, position - headerCount - contentCount);
        }
    }

    /**
     * Rejects anything outside 0..999 (for example -1 or 1000) with an IllegalStateException
     * instead of letting it spill into another part's band.
     */
    private static int checkViewType(int viewType) {
        if (viewType < 0 || viewType >= VIEW_TYPE_MAX_COUNT) {
            throw new IllegalStateException("View types must be within 0 and " + (VIEW_TYPE_MAX_COUNT - 1) + ": " + viewType);
        }
        return viewType;
    }

    /***********************************
     * POSITIONS
     **********************************/
    public boolean isHeader(int adapterPosition) {
        // The lower bound also rejects negative positions such as RecyclerView.NO_POSITION (-1).
        return adapterPosition >= 0 && adapterPosition < getHeaderItemCount();
    }

    public boolean isFooter(int adapterPosition) {
        // Everything from header count plus content count onward counts as a footer. With 2
        // headers and 5 content items, that is position 7 and beyond.
        return adapterPosition >= getHeaderItemCount() + getContentItemCount();
    }

    public boolean isHeaderOrFooter(int adapterPosition) {
        return isHeader(adapterPosition) || isFooter(adapterPosition);
    }

    /**
     * The content position of an adapter position (e.g. one a view holder reports). With 2 headers,
     * adapter position 5 is content position 3.
     */
    public int getContentPos(int adapterPosition) {
        // The result is negative for header positions and at least the content count for footers,
        // so check isHeaderOrFooter before using it as a content index.
        return adapterPosition - getHeaderItemCount();
    }

    /***********************************
     * CONTENT NOTIFICATIONS (content positions)
     **********************************/
    public void notifyContentItemChanged(int position) {
        // Shifts by the current header count; with 2 headers, content position 0 is reported as
        // adapter position 2.
        notifyItemChanged(position + getHeaderItemCount());
    }

    public void notifyContentItemInserted(int position) {
        notifyItemInserted(position + getHeaderItemCount());
    }

    public void notifyContentItemMoved(int fromPosition, int toPosition) {
        final int headerCount = getHeaderItemCount();
        // Both ends are shifted by the same header count, so the move keeps its distance.
        notifyItemMoved(fromPosition + headerCount, toPosition + headerCount);
    }

    public void notifyContentItemRangeChanged(int positionStart, int itemCount) {
        // Only the start of a range is shifted; the item count passes through unchanged.
        notifyItemRangeChanged(positionStart + getHeaderItemCount(), itemCount);
    }

    public void notifyContentItemRangeInserted(int positionStart, int itemCount) {
        notifyItemRangeInserted(positionStart + getHeaderItemCount(), itemCount);
    }

    public void notifyContentItemRangeRemoved(int positionStart, int itemCount) {
        notifyItemRangeRemoved(positionStart + getHeaderItemCount(), itemCount);
    }

    public void notifyContentItemRemoved(int position) {
        notifyItemRemoved(position + getHeaderItemCount());
    }

    /***********************************
     * VIEW TYPES (0 unless overridden)
     **********************************/
    protected int getHeaderItemViewType(int headerPosition) {
        // Returning 0 from all three defaults gives one type per part; an override must stay
        // within 0..999.
        return 0;
    }

    protected int getContentItemViewType(int contentPosition) {
        return 0;
    }

    protected int getFooterItemViewType(int footerPosition) {
        return 0;
    }

    /***********************************
     * ABSTRACTS
     **********************************/
    public abstract int getHeaderItemCount();

    public abstract int getContentItemCount();

    public abstract int getFooterItemCount();

    /**
     * Header and footer holders are plain RecyclerViewHolder; only content holders carry the
     * ViewHolderType that onBindContentItemViewHolder receives.
     */
    protected abstract RecyclerViewHolder onCreateHeaderItemViewHolder(ViewGroup parent, int headerViewType);

    protected abstract ViewHolderType onCreateContentItemViewHolder(ViewGroup parent, int contentViewType);

    protected abstract RecyclerViewHolder onCreateFooterItemViewHolder(ViewGroup parent, int footerViewType);

    protected abstract void onBindHeaderItemViewHolder(RecyclerViewHolder headerViewHolder, int headerPosition);

    protected abstract void onBindContentItemViewHolder(ViewHolderType contentViewHolder, int contentPosition);

    protected abstract void onBindFooterItemViewHolder(RecyclerViewHolder footerViewHolder, int footerPosition);
}
