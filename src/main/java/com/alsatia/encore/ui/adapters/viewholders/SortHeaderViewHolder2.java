/*
 * Header row wrapping a SortSelectView2: it always reports itself as a header, binds nothing and
 * passes the sort-change listener to the view.
 */
package com.alsatia.encore.ui.adapters.viewholders;

import com.alsatia.android.encoreui.view_holders.RecyclerViewHolder;
import com.alsatia.encore.ui.views.sort.SortSelectView2;

public class SortHeaderViewHolder2 extends RecyclerViewHolder {

    public SortHeaderViewHolder2(SortSelectView2 itemView, int viewType) {
        super(itemView, viewType);
    }

    @Override
    public SortSelectView2 getView() {
        return (SortSelectView2) super.getView();
    }

    @Override
    public final boolean isHeader() {
        return true;
    }

    @Override
    public void bind(Object item) {

    }

    /**
     * The listener is set on the wrapped view rather than held by this holder.
     */
    public void setSortChangedListener(SortSelectView2.OnSortChangeListener listener) {
        getView().setOnSortChangeListener(listener);
    }
}
