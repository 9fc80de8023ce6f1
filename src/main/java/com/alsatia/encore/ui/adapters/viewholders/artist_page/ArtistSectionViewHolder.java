/*
 * Section header row on the artist page that shows the section's title. The background color is
 * passed in and applied once in the constructor, not in bind, so a holder keeps the color it was
 * created with for every section it shows. Headers are not clickable.
 */
package com.alsatia.encore.ui.adapters.viewholders.artist_page;

import android.support.annotation.ColorInt;
import android.view.View;
import android.widget.TextView;

import com.alsatia.android.encoreui.view_holders.RecyclerViewHolder;
import com.alsatia.encore.R;
import com.alsatia.encore.ui.adapters.sections.Section;

public class ArtistSectionViewHolder extends RecyclerViewHolder<Section> {

    @ColorInt
    public int backgroundColor;

    TextView mTitle;

    @Override public boolean isClickable() {
        return false;
    }

    public ArtistSectionViewHolder(final View view, final int viewType, @ColorInt int bgColor) {
        super(view, viewType);

        backgroundColor = bgColor;
        view.setBackgroundColor(backgroundColor);

        mTitle = (TextView) view.findViewById(R.id.title);
    }


    public void bind(final Section item) {
        mTitle.setText(item.getTitle());
    }
}
