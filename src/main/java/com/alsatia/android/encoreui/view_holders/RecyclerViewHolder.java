package com.alsatia.android.encoreui.view_holders;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * If using more IDs (ex: like/dislike, or more "click points" inside a card), managing the ID click in the adapter holds to "if / else if"s managing each "id touched" in the itemView.
 */
public abstract class RecyclerViewHolder<T> extends RecyclerView.ViewHolder implements EncoreViewHolder<T> {

    public int mViewType;
    private boolean mIsClickable;
    private boolean mIsLongClickable;

    public RecyclerViewHolder(View itemView, int viewType) {
        // The short form leaves the row neither clickable nor long-clickable.
        this(itemView, viewType, false, false);
    }

    public RecyclerViewHolder(View itemView, int viewType, boolean isClickable, boolean isLongClickable) {
        super(itemView);
        mViewType = viewType;
        mIsClickable = isClickable;
        mIsLongClickable = isLongClickable;
        // Runs inside the constructor, so an overridden isClickable or isLongClickable executes
        // before subclass fields are initialised.
        refreshClickableStatus();
    }

    /**
     * Copies the current flags onto itemView. Call again whenever what isClickable or
     * isLongClickable return changes.
     */
    protected void refreshClickableStatus() {
        itemView.setClickable(isClickable());
        itemView.setLongClickable(isLongClickable());
    }

    @Override
    public abstract void bind(T item);


    protected Context getContext() {
        return itemView.getContext();
    }

    @Override
    public View getView() {
        return itemView;
    }

    @Override
    public boolean isClickable() {
        return mIsClickable;
    }

    @Override
    public boolean isLongClickable() {
        return mIsLongClickable;
    }

    @Override
    public boolean isHeader() {
        // Defaults for ordinary rows; header and footer holders override these.
        return false;
    }

    @Override
    public boolean isFooter() {
        return false;
    }

    @Override
    public int getViewType() {
        return mViewType;
    }

}
