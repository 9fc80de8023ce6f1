/*
 * A list adapter for the popup menu that keeps EncoreMenuItems and a set of selected positions.
 * The constructor sorts the initial list. Later updates replace, append or clear the list under a
 * lock and then notify observers. getView marks each row selected or not before binding, so the
 * view holder can style selected rows differently. Subclasses can supply another row layout and
 * view holder through two protected hooks.
 */
package com.alsatia.android.encoreui.views.popups;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alsatia.android.encoreui.R;
import com.alsatia.android.encoreui.view_holders.ListViewHolder;
import com.alsatia.android.encoreui.views.text.EncoreTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Adapter for popup menu lists.
 * Handles item updates and selection state.
 */
public class MenuAdapter extends BaseAdapter {

    /**
     * The constructor and updateDataset keep the caller's list object itself, so outside changes
     * to that list show up here.
     */
    private List<EncoreMenuItem> mItems;
    private LayoutInflater mInflater;

    /**
     * Keys are list positions, not item ids, so any change to the item list can leave selection on
     * different rows unless it is cleared.
     */
    private final SparseBooleanArray mSelectedItems = new SparseBooleanArray();
    private final Object mLock = new Object();

    public MenuAdapter(Context context, List<EncoreMenuItem> items) {
        mItems = items;
        // Sorting happens only here. Lists given to updateDataset and items added through addItem
        // stay in the order they arrive.
        Collections.sort(mItems);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public EncoreMenuItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListViewHolder<EncoreMenuItem> viewHolder;
        int viewType = getItemViewType(position);

        // Inflates and tags a holder only for new rows. Recycled rows reuse the holder stored in
        // their tag.
        if (convertView == null) {
            convertView = mInflater.inflate(getLayoutForViewType(viewType),parent, false);
            viewHolder = generateViewHolder(viewType,convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ListViewHolder<EncoreMenuItem>) convertView.getTag();
        }

        // Must come before bindView, because MenuItemVH reads itemView.isSelected() to choose the
        // font.
        viewHolder.itemView.setSelected(mSelectedItems.get(position, false));
        viewHolder.bindView(getItem(position),position);

        return convertView;
    }

    protected int getLayoutForViewType(int viewType){
        return R.layout.popup_menu_list_item;
    }

    protected ListViewHolder<EncoreMenuItem> generateViewHolder(int viewType, View view) {
        return new MenuItemVH(view);
    }

    public void updateDataset(final List<EncoreMenuItem> items) {
        synchronized (mLock) {
            // A null list clears the current list in place. Any other list replaces the reference.
            // Selection is cleared either way, since old positions no longer match.
            if (items == null) {
                mItems.clear();
            } else {
                mItems = items;
            }
            mSelectedItems.clear();
        }

        notifyDataSetChanged();
    }

    public void addItem(final EncoreMenuItem item) {
        synchronized (mLock) {
            mItems.add(item);
        }

        notifyDataSetChanged();
    }

    public void clearItems() {
        synchronized (mLock) {
            mItems.clear();
            mSelectedItems.clear();
        }

        notifyDataSetChanged();
    }

    /**
     * Selection management
     */

    public void setSelected(final int pos, final boolean selected, final boolean clearOthers) {
        if (clearOthers)
            mSelectedItems.clear();

        if (pos >= 0) {
            if (selected)
                mSelectedItems.put(pos, true);
            else
                mSelectedItems.delete(pos);
        }

        notifyDataSetChanged();
    }

    /**
     * Unlike the three-argument version, this one stores negative positions as well.
     */
    public void setSelected(final int pos, final boolean selected) {
        if (selected) {
            mSelectedItems.put(pos, true);
        } else {
            mSelectedItems.delete(pos);
        }

        notifyDataSetChanged();
    }

    public void toggleSelection(int pos) {
        if (mSelectedItems.get(pos, false)) {
            mSelectedItems.delete(pos);
        } else {
            mSelectedItems.put(pos, true);
        }
        notifyDataSetChanged();
    }

    public void clearSelections() {
        mSelectedItems.clear();
        notifyDataSetChanged();
    }

    public int getSelectedItemCount() {
        return mSelectedItems.size();
    }

    /**
     * SparseBooleanArray keeps keys in ascending order, so positions come back sorted. Only
     * selected positions are stored, so every key here is a selected one.
     */
    public List<Integer> getSelectedItems() {
        final List<Integer> items = new ArrayList<>(mSelectedItems.size());
        for (int i = 0; i < mSelectedItems.size(); i++) {
            items.add(mSelectedItems.keyAt(i));
        }
        return items;
    }






    /* ************************* VIEW HOLDERS ************************/

    private static class MenuItemVH extends ListViewHolder<EncoreMenuItem> {

        public EncoreTextView title;

        public MenuItemVH(View menuItemView) {
            super(menuItemView);
            title = (EncoreTextView) menuItemView.findViewById(R.id.menu_item);
        }

        @Override
        protected void bindView(final EncoreMenuItem item) {
            // Bold marks the selected row and regular marks all others. The state comes from the
            // adapter's getView.
            if (itemView.isSelected()) {
                title.setFont("SourceSansPro-Bold.otf");
            } else {
                title.setFont("SourceSansPro-Regular.otf");
            }

            title.setText(item.getTitle());
            final int drawableId = item.getDrawableResId();
            // A value of 0 also passes this check, and the platform treats 0 as "no drawable".
            if (drawableId >= 0)
                title.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
            // The title view takes the menu item's id, replacing the id from the layout.
            title.setId(item.getId());
            title.setSelected(itemView.isSelected());
        }
    }
}
