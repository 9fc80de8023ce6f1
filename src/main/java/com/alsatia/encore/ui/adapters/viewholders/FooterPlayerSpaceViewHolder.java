/*
 * Footer row that binds nothing and always reports itself as a footer; isFooter is final, so
 * subclasses cannot change that.
 */
package com.alsatia.encore.ui.adapters.viewholders;

import android.view.View;

import com.alsatia.android.encoreui.view_holders.RecyclerViewHolder;

public class FooterPlayerSpaceViewHolder extends RecyclerViewHolder {

    public FooterPlayerSpaceViewHolder(View itemView, int viewType) {
        super(itemView, viewType);
    }

    @Override
    public final boolean isFooter() {
        return true;
    }

    @Override
    public void bind(Object item) {}
}
