/*
 * Binds a section header row in the updates list: the title view is found once, set from
 * Section.getTitle on each bind, and the row reports itself as not clickable.
 */
package com.alsatia.encore.ui.update_notifications.adapters.viewholders;

import android.view.View;
import android.widget.TextView;

import com.alsatia.android.encoreui.view_holders.RecyclerViewHolder;
import com.alsatia.encore.R;
import com.alsatia.encore.ui.adapters.sections.Section;

public class UpdatesSectionViewHolder extends RecyclerViewHolder<Section> {
    TextView mTitle;

    public UpdatesSectionViewHolder(View itemView, int viewType) {
        super(itemView, viewType);

        mTitle = (TextView) itemView.findViewById(R.id.title);
    }

    @Override
    public boolean isClickable() {
        return false;
    }

    @Override
    public void bind(Section item) {
        mTitle.setText(item.getTitle());
    }
}
