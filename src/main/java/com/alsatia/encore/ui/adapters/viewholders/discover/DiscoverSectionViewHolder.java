/*
 * Discover section header that shows the section title and ignores clicks.
 */
package com.alsatia.encore.ui.adapters.viewholders.discover;

import android.view.View;
import android.widget.TextView;

import com.alsatia.android.encoreui.view_holders.RecyclerViewHolder;
import com.alsatia.encore.R;
import com.alsatia.encore.ui.adapters.sections.Section;

public class DiscoverSectionViewHolder extends RecyclerViewHolder<Section> {
    TextView mTitle;

    public DiscoverSectionViewHolder(View itemView, int viewType) {
        super(itemView, viewType);
        mTitle = (TextView) itemView.findViewById(R.id.title);
    }

    /**
     * Unlike the other discover rows, headers report themselves as not clickable.
     */
    @Override
    public boolean isClickable() {
        return false;
    }

    @Override
    public void bind(Section item) {
        mTitle.setText(item.getTitle());
    }
}
