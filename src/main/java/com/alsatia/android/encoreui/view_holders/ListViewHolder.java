package com.alsatia.android.encoreui.view_holders;

import android.view.View;

public abstract class ListViewHolder<ContentType> {

    public final View itemView;
    /**
     * Stays -1 until bindView(item, position) is first called.
     */
    public int position = -1;
    public boolean isSelected;

    /**
     * Note for subclasses: even if the ViewHolder is not used for selection, it needs to handle the "{@code setSelected(boolean selected, boolean animated)}" in order to manage row visibility when using ListView recycling. For example, mask a row when copy & moving to another folder.
     */
    public ListViewHolder(View view) {
        itemView = view;
    }

    /**
     * Adapters call this overload so the position is set before the subclass binds.
     */
    public void bindView(ContentType item, int position) {
        this.position = position;
        bindView(item);
    }

    protected abstract void bindView(ContentType item);

    /**
     * Subclasses should override this if selection UI is used. For example, checkmark / opacity
     */
    public void setSelected(boolean isSelected, boolean animate) {
        // The base version only records the flag; visual changes are left to subclasses.
        this.isSelected = isSelected;
    }
}
