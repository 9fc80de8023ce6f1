/*
 * Footer row that expands a shortened list. bind shows a "show all" label when there is no
 * positive count of further items, and a label with the count otherwise. ShowMoreLess carries that
 * count, a show-more flag that can be changed and that bind does not read, and a random id made
 * per instance.
 */
package com.alsatia.encore.ui.adapters.viewholders.artist_page;

import android.view.View;
import android.widget.TextView;

import com.alsatia.android.encoreui.view_holders.RecyclerViewHolder;
import com.alsatia.encore.R;

import java.util.UUID;

public class ShowMoreViewHolder extends RecyclerViewHolder<ShowMoreViewHolder.ShowMoreLess> {

    public TextView label;

    @Override public boolean isClickable() {
        return true;
    }

    public ShowMoreViewHolder(final View show, final int viewType) {
        super(show, viewType);

        label = (TextView) itemView.findViewById(R.id.label);
    }

    @Override public void bind(final ShowMoreLess showMoreLess) {
        if(showMoreLess.isShowAll()) {
            label.setText(
                    itemView.getResources().getString(R.string.fans_catalogue_show_all)
                         );
        } else {
            label.setText(itemView.getResources().getString(
                    R.string.fans_catalogue_show_number_more, showMoreLess.getHowManyMore()));
        }
    }

    public static class ShowMoreLess {

        int howManyMore;

        boolean showMore;

        /**
         * Each instance gets a new random id, so two objects with the same count and flag still
         * have different ids.
         */
        String uuid = UUID.randomUUID().toString();

        public ShowMoreLess(final int howManyMore, final boolean showMore) {
            this.howManyMore = howManyMore;
            this.showMore = showMore;
        }

        boolean isShowAll() {
            // Zero and negative counts both mean "show all"; a count of 5 instead makes bind
            // format the other string with 5.
            return howManyMore <= 0;
        }

        public boolean isShowMore() {
            return showMore;
        }

        public void setShowMore(final boolean showMore) {
            this.showMore = showMore;
        }

        int getHowManyMore() {
            return howManyMore;
        }

        public String getUuid() {
            return uuid;
        }
    }
}
