package com.alsatia.encore.ui.options;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;

import com.alsatia.android.encoreui.view_holders.ListViewHolder;
import com.alsatia.android.encoreui.views.popups.EncoreMenuItem;
import com.alsatia.android.encoreui.views.popups.MenuAdapter;
import com.alsatia.android.encoreui.views.text.EncoreTextView;
import com.alsatia.encore.R;

import java.util.ArrayList;

/**
 * Toolbar menu adapter that draws SyncMenuItem rows with a toggle showing the sync state (and
 * dimmed while the item is disabled). Any other item is drawn as a plain menu row.
 */
public class EncoreMenuAdapter extends MenuAdapter {

    private static final int VIEW_TYPE_DEFAULT = 0;
    private static final int VIEW_TYPE_SYNC_TOGGLE = 1;

    /**
     * Starts empty; the popup menu fills it through setMenuItems.
     */
    public EncoreMenuAdapter(Context context) {
        super(context, new ArrayList<EncoreMenuItem>(2));
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return (getItem(position) instanceof SyncMenuItem) ? VIEW_TYPE_SYNC_TOGGLE : VIEW_TYPE_DEFAULT;
    }

    @Override
    protected int getLayoutForViewType(int viewType) {
        return viewType == VIEW_TYPE_SYNC_TOGGLE ? R.layout.popup_menu_toggle_list_item : super.getLayoutForViewType(viewType);
    }

    @Override
    protected ListViewHolder<EncoreMenuItem> generateViewHolder(int viewType, View view) {
        return viewType == VIEW_TYPE_SYNC_TOGGLE ? new SyncToggleVH(view) : super.generateViewHolder(viewType, view);
    }

    /* ************************* VIEW HOLDERS ************************/

    private static class SyncToggleVH extends ListViewHolder<EncoreMenuItem> {

        final EncoreTextView title;
        final CompoundButton toggle;

        SyncToggleVH(View view) {
            super(view);
            title = (EncoreTextView) view.findViewById(R.id.menu_item);
            toggle = (CompoundButton) view.findViewById(R.id.menu_toggle);
            // The row takes the clicks (the popup's item click), never the toggle itself.
            toggle.setClickable(false);
            toggle.setFocusable(false);
        }

        @Override
        protected void bindView(EncoreMenuItem item) {
            final SyncMenuItem syncItem = (SyncMenuItem) item;
            title.setText(syncItem.getTitle());
            toggle.setChecked(syncItem.getToggleCheckedForState());
            toggle.setEnabled(syncItem.isEnabled());
            title.setEnabled(syncItem.isEnabled());
            // Click listeners switch on the clicked row's id, which is the item's id for its state.
            itemView.setId(syncItem.getId());
        }
    }
}
