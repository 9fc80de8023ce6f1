/*
 * Row holder for an add-to menu. It shows a remove-from-collection icon and label when the flag
 * given at construction is true, and the plain collection ones otherwise. Because bind does
 * nothing, the row keeps that state for its whole life.
 */
package com.alsatia.encore.ui.add_to;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatia.android.encoreui.view_holders.RecyclerViewHolder;
import com.alsatia.encore.R;

public class AddToCollectionViewHolder extends RecyclerViewHolder {
    boolean mIsAddedToCollection;

    ImageView icon;
    TextView title;

    public AddToCollectionViewHolder(View itemView, int viewType, boolean isAddedToCollection, boolean isClickable, boolean isLongClickable) {
        super(itemView, viewType, isClickable, isLongClickable);
        mIsAddedToCollection = isAddedToCollection;
        icon = (ImageView) itemView.findViewById(R.id.icon);
        title = (TextView) itemView.findViewById(R.id.title);
        updateUi();
    }

    @Override
    public void bind(Object item) {
        //nop
    }

    private void updateUi() {
        if (mIsAddedToCollection) {
            icon.setImageResource(R.drawable.ic_remove_collection);
            title.setText(R.string.fans_collection_remove_from_collection);
        } else {
            icon.setImageResource(R.drawable.ic_collection);
            title.setText(R.string.fans_collection_collection);
        }
    }

    /**
     * True only when the row offers adding, that is when the item was not in the collection at
     * construction; callers can use it to choose between import and removal.
     */
    public boolean isAddToCollectionButton() {
        return !mIsAddedToCollection;
    }
}
