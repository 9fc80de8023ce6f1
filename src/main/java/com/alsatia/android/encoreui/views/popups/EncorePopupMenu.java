/*
 * An image view that acts as a menu button: clicking it marks it activated and shows an anchored
 * list popup, and dismissal clears the activated state. A MenuAdapter supplies the rows. Item
 * clicks first update the adapter's selection according to the selection mode, then consult the
 * clicked item's hooks to decide whether to call the external listener, dismiss and refresh. Popup
 * width is computed by measuring every row and clamping the result between the default and maximum
 * width dimensions. Subclasses change the popup's look by overriding applyProperties, which runs
 * at the end of construction.
 */
package com.alsatia.android.encoreui.views.popups;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;

import com.alsatia.android.encoreui.R;

import java.util.ArrayList;
import java.util.List;

public class EncorePopupMenu extends ImageView implements View.OnClickListener {

    private MenuAdapter mAdapter;
    private EncoreListPopupWindow mPopupWindow;
    private View.OnClickListener mOnClickListener;

    /**
     * Package-private and NO_SELECTION by default, so clicks leave the adapter's selection
     * untouched until a mode is set.
     */
    SelectionMode mSelectionMode = SelectionMode.NO_SELECTION;

    public enum SelectionMode {
        NO_SELECTION,
        SINGLE_SELECT,
        MULTI_SELECT
    }

    public EncorePopupMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public EncorePopupMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * The popup is created without parent scrolling and anchored to this view. The adapter starts
     * empty, so the constructor needs no items.
     */
    private void init(Context context, AttributeSet attrs) {
        mPopupWindow = new EncoreListPopupWindow(context, false);
        mPopupWindow.setAnchorView(this);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                EncorePopupMenu.this.setActivated(false);
            }
        });
        setOnClickListener(this);

        mAdapter = new MenuAdapter(getContext(), new ArrayList<EncoreMenuItem>(1));

        mPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Selection is updated before the listener runs, so the listener can read the new
                // selection. SINGLE_SELECT clears other positions first, while MULTI_SELECT only
                // adds the clicked position.
                if (mSelectionMode == SelectionMode.SINGLE_SELECT || mSelectionMode == SelectionMode.MULTI_SELECT)
                    mAdapter.setSelected(position, true, mSelectionMode == SelectionMode.SINGLE_SELECT);

                EncoreMenuItem item = (EncoreMenuItem) parent.getItemAtPosition(position);
                final boolean keepPopupOpen = item.keepPopupWindowOpen();
                final boolean notifyExternalListener = item.notifyExternalClickListener();
                final boolean datasetChanged = item.datasetChanged();

                // Dismissal sits inside this null check, so with no external listener set the
                // popup stays open after any click.
                if (mOnClickListener != null) {
                    if (notifyExternalListener)
                        mOnClickListener.onClick(view);
                    if (!keepPopupOpen)
                        mPopupWindow.dismiss();
                }

                // Runs whether or not a listener is set.
                if (datasetChanged)
                    mAdapter.notifyDataSetChanged();
            }
        });

        mPopupWindow.setAdapter(mAdapter);

        // Apply desired properties to the popup window
        applyProperties(mPopupWindow);
    }

    /**
     * This base version configures the mPopupWindow field, which is the same object init passes
     * in.
     */
    protected void applyProperties(EncoreListPopupWindow popupWindow) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            mPopupWindow.setAnimationStyle(R.style.EncorePopupMenuAnimation);
        }

        mPopupWindow.setPromptPosition(ListPopupWindow.POSITION_PROMPT_BELOW);
        mPopupWindow.setWidth(getResources().getDimensionPixelSize(R.dimen.popup_menu_default_width));
        mPopupWindow.setModal(true);
    }

    // ------------------------
    // Public interface
    // ------------------------

    @Override
    public void onClick(View v) {
        // Activated stays true until the dismiss listener set in init resets it.
        setActivated(true);
        mPopupWindow.show();
    }

    /**
     * Replaces the adapter used by the popup and by the selection logic in the click handler, then
     * re-measures the rows to size the popup.
     */
    public void setAdapter(MenuAdapter adapter) {
        mAdapter = adapter;
        mPopupWindow.setAdapter(mAdapter);
        updatePopupWidthAccordingToContent(mAdapter);
    }

    /**
     * Passes the list straight to the adapter and then re-sizes the popup. addItem and clearItems
     * do not re-size, so the width stays as last computed here or in setAdapter.
     */
    public void setMenuItems(List<EncoreMenuItem> items) {
        mAdapter.updateDataset(items);
        updatePopupWidthAccordingToContent(mAdapter);
    }

    private void updatePopupWidthAccordingToContent(MenuAdapter adapter) {
        int defaultWidth = getResources().getDimensionPixelSize(R.dimen.popup_menu_default_width);
        int maxWidth = getResources().getDimensionPixelSize(R.dimen.popup_menu_max_width);
        int contentWidth = (adapter != null) ? measureMaxContentWidth(getContext(), adapter) : defaultWidth;

        // Clamps the measured width into the range from default to max. For example, with a
        // default of 200px and a max of 300px, content of 350 gives 300, content of 120 gives 200,
        // and an empty adapter (measured 0) gives 200.
        mPopupWindow.setContentWidth(Math.max(defaultWidth, Math.min(contentWidth, maxWidth)));
    }

    public void notifyDatasetChanged() {
        mAdapter.notifyDataSetChanged();
    }

    public void addItem(EncoreMenuItem item) {
        mAdapter.addItem(item);
    }

    public void clearItems() {
        if (mAdapter != null) {
            mAdapter.clearItems();
        }
    }

    public void setOnMenuItemClickListener(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    public SelectionMode getSelectionMode() {
        return mSelectionMode;
    }

    public void setSelectionMode(SelectionMode selectionMode) {
        mSelectionMode = selectionMode;
    }

    public MenuAdapter getAdapter() {
        return mAdapter;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void setDropDownGravity(int gravity) {
        // setDropDownGravity on ListPopupWindow exists only from API 19, so on older devices this
        // call does nothing.
        if (Build.VERSION.SDK_INT >= 19)
            mPopupWindow.setDropDownGravity(gravity);
    }

    public static class EncoreListPopupWindow extends ListPopupWindow {

        /**
         * Fixed at construction. init passes false, so this menu never allows parent scrolling.
         */
        final boolean mAllowParentScroll;

        public EncoreListPopupWindow(final Context context, final boolean allowParentScrolling) {
            super(context);
            mAllowParentScroll = allowParentScrolling;

            // Setup popup positioning
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                setDropDownGravity(Gravity.END);
        }

        @Override
        public boolean isInputMethodNotNeeded() {
            // Reports that no input method is needed whenever parent scrolling is disallowed.
            // Otherwise it defers to the platform's answer.
            return !mAllowParentScroll || super.isInputMethodNotNeeded();
        }
    }

    // -------------------------------------------------
    // -------------------------------------------------
    // UTILS
    // -------------------------------------------------
    // -------------------------------------------------

    private int measureMaxContentWidth(Context context, BaseAdapter listAdapter) {
        // Each row is measured with UNSPECIFIED specs so it reports its natural width. The widest
        // row is returned, or 0 for an empty adapter.
        ViewGroup mMeasureParent = null;
        int maxWidth = 0;
        View itemView = null;
        int itemType = 0;

        final int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int count = listAdapter.getCount();
        for (int i = 0; i < count; i++) {
            final int positionType = listAdapter.getItemViewType(i);
            // A recycled view is only reused for rows of the same view type. On a type change,
            // getView inflates a fresh view.
            if (positionType != itemType) {
                itemType = positionType;
                itemView = null;
            }

            // A single FrameLayout serves as the parent for every row, so inflated rows get layout
            // params without being attached to any window.
            if (mMeasureParent == null) {
                mMeasureParent = new FrameLayout(context);
            }

            itemView = listAdapter.getView(i, itemView, mMeasureParent);
            itemView.measure(widthMeasureSpec, heightMeasureSpec);

            final int itemWidth = itemView.getMeasuredWidth();

            if (itemWidth > maxWidth) {
                maxWidth = itemWidth;
            }
        }

        return maxWidth;
    }
}
