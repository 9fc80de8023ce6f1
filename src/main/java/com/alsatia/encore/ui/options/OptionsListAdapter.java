/*
 * Adapts a fixed array of EncoreMenuItem to a ListView of option rows. getView inflates a row only
 * when no recycled view is offered, keeps an OptionItemVH in the view's tag, and rebinds that
 * holder for each position, so findViewById runs once per inflated row.
 */
package com.alsatia.encore.ui.options;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alsatia.android.encoreui.views.popups.EncoreMenuItem;
import com.alsatia.android.encoreui.views.text.EncoreTextView;
import com.alsatia.encore.R;

public class OptionsListAdapter extends BaseAdapter {
    // ------------------------------------------ MEMBERS --------------------------------------------

    EncoreMenuItem[] items;

    private LayoutInflater mInflater;

    // ------------------------------------------ CONSTRUCTORS ---------------------------------------

    public OptionsListAdapter(Context context, @NonNull EncoreMenuItem[] items) {
        this.items = items;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // ------------------------------------------ PUBLIC METHODS -------------------------------------

    public int getCount() {
        // items must be non-null; an empty array gives an empty list.
        return items.length;
    }

    public EncoreMenuItem getItem(int position) {
        // A position outside the array throws ArrayIndexOutOfBoundsException.
        return items[position];
    }

    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        OptionItemVH viewHolder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.bottom_options_list_item, parent, false);
            viewHolder = new OptionItemVH(convertView);
            convertView.setTag(viewHolder);
        }
        else {
            // Recycled rows were created in the branch above, so their tag holds an OptionItemVH.
            viewHolder = (OptionItemVH) convertView.getTag();
        }

        viewHolder.bindView(getItem(position));

        return convertView;
    }

    // ------------------------------------------ INNER/ANON CLASSES ---------------------------------

    private static class OptionItemVH {
        public EncoreTextView title;

        public OptionItemVH(View optionView) {
            // The lookup runs once, before bindView replaces the view's id, so later rebinds reach
            // the text view through this field rather than through R.id.option_item.
            title = (EncoreTextView)optionView.findViewById(R.id.option_item);
        }

        public void bindView(EncoreMenuItem item) {
            title.setText(item.getTitle());
            title.setCompoundDrawablesWithIntrinsicBounds(item.getDrawableResId(), 0, 0, 0);
            // The row's text view takes the menu item's id, so code holding the clicked view can
            // tell the chosen option from getId().
            title.setId(item.getId());
        }
    }
}
