/*
 * Declares what a row holder exposes: item binding, its view, its row kind and whether it can be
 * clicked.
 */
package com.alsatia.android.encoreui.view_holders;

import android.view.View;

public interface EncoreViewHolder<T> {

    void bind(T item);

    View getView();

    boolean isHeader();
    boolean isFooter();
    int getViewType();

    boolean isClickable();
    boolean isLongClickable();

}
