/*
 * Sort header that shows the chosen sort's label and a direction arrow, and on click opens a
 * dialog listing every SortInfoPojo. Picking the current entry flips its order. Picking another
 * entry selects it and resets all others to ascending. Either way, OnSortChangeListener receives
 * the item's current ascending or descending type. updateSelectedSort keeps mSelectedSortIndex,
 * the items' order flags, the ViewSwitcher label and the arrow rotation in step, and the items
 * list is shared with the dialog's adapter with its entries changed in place.
 */
package com.alsatia.encore.ui.views.sort;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.alsatia.android.encoreui.utils.ConversionUtils;
import com.alsatia.encore.R;
import com.alsatia.encore.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class SortSelectView2 extends FrameLayout implements View.OnClickListener{

    private static final String TAG = SortSelectView2.class.getSimpleName();

    /**
     * Two labels alternate in the switcher: an animated change writes the new text into the hidden
     * one and shows it, and mCurrentLabel tracks whichever label is visible.
     */
    ViewSwitcher                mLabelSwitcher;
    private TextView            mLabel1;
    private TextView mCurrentLabel;
    private TextView mLabel2;
    ImageView                   mOrderArrow;

    private List<SortInfoPojo>  mSortItems;
    private SortInfoPojo        mSelectedSort;

    private OnSortChangeListener mOnSortChangeListener;

    private int mSelectedSortIndex = -1;
    /**
     * Direction the arrow is drawn in; true matches its unrotated start, and the arrow rotates
     * only when a new value differs from this.
     */
    private boolean mCurrentAscending = true;
    /**
     * False during init, so the first updateSelectedSort applies even though init has already set
     * mSelectedSortIndex to the same index.
     */
    private boolean mInit = false;

    public SortSelectView2(Context context, List<SortInfoPojo> items, int selectedSortOption) {
        this(context, null, items, selectedSortOption);
    }

    public SortSelectView2(Context context, AttributeSet attrs, int defStyle,
                           List<SortInfoPojo> items, int selectedSortOption) {
        super(context, attrs, defStyle);
        init(context, items, selectedSortOption);
    }

    private void init(Context context, List<SortInfoPojo> items, int selectedSortOption) {

        inflate(context, R.layout.view_sort_select_layout2, this);


        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.sort_header_item_height)));

        // selectedSortOption is a sort type, not an index. It is matched against each item's
        // ascending and descending types, and -1 means no option was given.
        if (selectedSortOption != -1) {
            mSelectedSortIndex = getIndexForSortOption(items, selectedSortOption);

            if (mSelectedSortIndex == -1) {
                Logger.w(TAG, "selectedSortOption does not exist within the items array");
            }
        }

        mLabelSwitcher = (ViewSwitcher)findViewById(R.id.label_switcher);

        mLabel1 = (TextView)findViewById(R.id.label1);
        mCurrentLabel = mLabel1;
        mLabel2 = (TextView)findViewById(R.id.label2);
        mOrderArrow = (ImageView)findViewById(R.id.image_check);


        if (items != null) {
            setItems(items);
            if (items.size() > 0) {
                // Falls back to the first item when no type matched; for example, option 7 with no
                // item holding type 7 logs the warning and selects index 0.
                if (mSelectedSortIndex >= 0) {
                    updateSelectedSort(items.get(mSelectedSortIndex), mSelectedSortIndex, false);
                } else {
                    updateSelectedSort(items.get(0), 0, false);
                }
            }
        } else {
            setItems(new ArrayList<SortInfoPojo>());
        }

        mLabelSwitcher.setOnClickListener(this);

        mInit = true;
    }

    public SortSelectView2(Context context, AttributeSet attrs, List<SortInfoPojo> items, int selectedSortOption) {
        this(context, attrs, 0, items, selectedSortOption);
    }

    public SortSelectView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0, null, -1);
    }

    public void setItems(List<SortInfoPojo> items) {
        mSortItems = items;
    }

    public void setOnSortChangeListener(OnSortChangeListener listener) {
        mOnSortChangeListener = listener;
    }

    @Override
    public void onClick(View v) {
        final ViewGroup customTitleLayout = (ViewGroup)inflate(getContext(), R.layout.view_dialog_title, null);
        ((TextView)customTitleLayout.findViewById(R.id.dialog_title)).setText(R.string.fans_collection_sort_by);

        // The adapter receives the current index, so that row shows its label as selected and
        // shows its direction arrow.
        final AlertDialog sortDialog = new AlertDialog.Builder(getContext())
            .setCustomTitle(customTitleLayout)
            .setNegativeButton(R.string.common_common_cancel, null)
            .setAdapter(new SortDialogListAdapter(getContext(), mSortItems, mSelectedSortIndex),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        SortInfoPojo newSortInfo = mSortItems.get(which);

                        //picking the current sort again flips its order
                        if (which == mSelectedSortIndex) {
                            newSortInfo.setOrder(!newSortInfo.isAscending());
                            mSortItems.set(which, newSortInfo);
                        }

                        // For a new index this swaps in the label with animation; for the same
                        // index it only turns the arrow to the flipped order.
                        updateSelectedSort(newSortInfo, which, true);

                        if (mOnSortChangeListener != null) {
                            // getCurrentType returns ascType or descType according to the new
                            // order; for example, tapping a selected ascending item reports its
                            // descType.
                            mOnSortChangeListener.onSortChanged(newSortInfo.getCurrentType());
                        }

                    }
                }).create();

        ListView lv = sortDialog.getListView();
        lv.setDivider(new ColorDrawable(getResources().getColor(R.color.dialog_divider)));
        // The 1dp divider is converted to pixels for the screen's density.
        lv.setDividerHeight(ConversionUtils.convertDpToPx(1f, getContext()));

        sortDialog.show();

    }

    public void updateSelectedSort(SortInfoPojo sort, int sortIndex, boolean animated) {

        // A new index, or the first call during init, rebuilds the label; the same index only
        // updates the arrow.
        if (!mInit || (sortIndex != mSelectedSortIndex)) {
            mSelectedSortIndex = sortIndex;
            // The index is stored first, so the reset skips the newly selected item and keeps its
            // order.
            resetAllSortOrders(mSelectedSortIndex);
            if (animated) {
                mCurrentLabel.setSelected(false);
                mCurrentLabel = getNextLabel();
            }
            mSelectedSort = sort;
            mCurrentLabel.setText(sort.label);
            updateSortOrderArrow(sort.ascending, animated);
            mCurrentLabel.setSelected(true);
            if (animated) {
                mLabelSwitcher.showNext();
            }
        } else {
            updateSortOrderArrow(sort.ascending, animated);
        }
    }

    private void updateSortOrderArrow(boolean asc, boolean animated) {
        if (mCurrentAscending != asc) {
            if (!animated) {
                mOrderArrow.setRotationX(asc ? 0 : 180);
            } else {
                // Ascending is 0 degrees and descending 180 degrees around the X axis, which flips
                // the arrow vertically.
                mOrderArrow.animate().rotationX(asc ? 0 : 180).setDuration(500);
            }
            mCurrentAscending = asc;
        }
    }

    private TextView getNextLabel() {
        return mCurrentLabel == mLabel1 ? mLabel2 : mLabel1;
    }

    /**
     * Every other item goes back to ascending, so switching away from a descending sort and back
     * starts it ascending again.
     */
    private void resetAllSortOrders(int indexNotToReset) {
        if (mSortItems != null) {
            for (int i = 0; i < mSortItems.size(); i++) {
                if (i != indexNotToReset) {
                    mSortItems.get(i).setOrder(true);
                }
            }
        }
    }

    /**
     * Returns the first item whose ascending or descending type equals the option, or -1 when none
     * match or items is null.
     */
    private int getIndexForSortOption(List<SortInfoPojo> items, int selectedSortOption) {
        int ret = -1;
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).includesType(selectedSortOption)) {
                    ret = i;
                    break;
                }
            }
        }
        return ret;
    }

    public interface OnSortChangeListener {
        void onSortChanged(int sortType);
    }
}
