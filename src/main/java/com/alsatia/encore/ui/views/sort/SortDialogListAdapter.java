/*
 * Feeds the sort dialog's list with one row per SortInfoPojo, showing its label. Only the row at
 * the selected position shows an arrow, pointing up or down according to that item's ascending
 * flag. Rows are recycled through the ListView's convertView, and a holder stored as the view tag
 * means child lookups happen once per inflated row.
 */
package com.alsatia.encore.ui.views.sort;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatia.encore.R;

import java.util.List;

public class SortDialogListAdapter extends BaseAdapter {

    LayoutInflater mInflater;
    List<SortInfoPojo> mDataset;
    /**
     * Position of the row drawn as selected; -1, or any out-of-range value, leaves every row
     * unselected.
     */
    int mSelectedPos = -1;

    public SortDialogListAdapter(Context context, List<SortInfoPojo> dataset, int selectedPos) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mDataset = dataset;
        mSelectedPos = selectedPos;
    }

    @Override
    public int getCount() {
        return mDataset.size();
    }

    @Override
    public SortInfoPojo getItem(int position) {
        return mDataset.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SortDialogItemVH viewHolder;

        // A fresh row is inflated without being attached, because the ListView adds it, and its
        // child views are cached in a holder. Recycled rows reuse that holder from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.view_sort_dialog_list_item, parent, false);
            viewHolder  = new SortDialogItemVH(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SortDialogItemVH)convertView.getTag();
        }

        viewHolder.bindView(getItem(position), position == mSelectedPos);

        return convertView;
    }

    private final static class SortDialogItemVH {

        public TextView label;
        public ImageView arrow;

        public SortDialogItemVH(View view) {
            this.label = (TextView)view.findViewById(R.id.sort_label);
            this.arrow = (ImageView)view.findViewById(R.id.image_check);
        }

        /**
         * Every field is rewritten on each bind because a recycled row may have been showing
         * another item. On unselected rows the arrow is GONE rather than just hidden.
         */
        public void bindView(SortInfoPojo item, boolean selected) {
            this.label.setText(item.label);
            this.label.setSelected(selected);
            this.arrow.setImageResource(item.ascending ? R.drawable.ic_sort_up : R.drawable.ic_sort_down);
            this.arrow.setVisibility(selected ? View.VISIBLE : View.GONE);
        }
    }
}
