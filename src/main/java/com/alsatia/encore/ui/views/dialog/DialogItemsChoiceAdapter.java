/*
 * Backs a single-choice list in a dialog: each row shows one string from the array and marks the
 * row whose position equals the selected position. getView reuses recycled rows through a holder
 * kept in the row's tag and binds the text and selection state on every call.
 */
package com.alsatia.encore.ui.views.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatia.encore.R;

public class DialogItemsChoiceAdapter extends BaseAdapter {
    LayoutInflater mInflater;
    String[] mDataset;
    /**
     * Holds the position to mark. Any value outside the array's indices, such as -1, marks no row.
     */
    int mSelectedPos = -1;

    public DialogItemsChoiceAdapter(Context context, String[] dataset, int selectedPos) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mDataset = dataset;
        mSelectedPos = selectedPos;
    }

    @Override
    public int getCount() {
        return mDataset.length;
    }

    @Override
    public String getItem(int position) {
        return mDataset[position];
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows can't be told apart by id. Callers go by position
        // instead.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChoiceDialogItemVH viewHolder;
        // A new row is inflated only when nothing is recycled, and its holder is stored in the
        // tag. A recycled row reuses that holder, so each row's findViewById lookups run only
        // once.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.view_dialog_choice_item, parent, false);
            viewHolder = new ChoiceDialogItemVH(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChoiceDialogItemVH) convertView.getTag();
        }
        viewHolder.bindView(getItem(position), position == mSelectedPos);

        return convertView;
    }

    private static final class ChoiceDialogItemVH {
        public TextView label;
        public ImageView check;

        public ChoiceDialogItemVH(View view) {
            label = (TextView) view.findViewById(R.id.item_label);
            check = (ImageView) view.findViewById(R.id.item_check);
        }

        /**
         * Selection is set on every bind, not just when it is true. A recycled row that was
         * selected before would otherwise keep its check mark.
         */
        public void bindView(String text, boolean selected) {
            label.setText(text);
            label.setSelected(selected);
            check.setVisibility(selected ? View.VISIBLE : View.GONE);
        }
    }
}
