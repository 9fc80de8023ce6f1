/*
 * Header row wrapping a SortSelectView: it always reports itself as a header, binds nothing and
 * forwards the sort listener and expand or collapse requests to the view.
 */
package com.alsatia.encore.ui.adapters.viewholders;

import com.alsatia.android.encoreui.view_holders.RecyclerViewHolder;
import com.alsatia.encore.ui.views.sort.SortSelectView;

public class SortHeaderViewHolder extends RecyclerViewHolder {

    public SortHeaderViewHolder(SortSelectView itemView, int viewType) {
        super(itemView, viewType);
    }

    @Override
    public SortSelectView getView() {
        return (SortSelectView) super.getView();
    }

    @Override
    public final boolean isHeader() {
        return true;
    }

    @Override
    public void bind(Object item) {

    }

    public void setSortChangedListener(SortSelectView.OnSortClickListener listener) {
        getView().setOnSortClickListener(listener);
    }

    public void toggleExpandCollapse() {
        getView().toggleExpandCollapse();
    }

    /**
     * expand and collapse check the view's state first, so asking for the state it is already in
     * does nothing.
     */
    public void expand() {
        if (!getView().isExpanded())
            getView().expand();
    }

    public void collapse() {
        if (getView().isExpanded())
            getView().collapse();
    }
}
