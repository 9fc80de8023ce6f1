// Stands in for HListView's it.sephiroth.android.library.widget.HListView (not served by any registry):
// a horizontal list built from a ListAdapter, with header and footer views, dividers and item clicks.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import java.util.ArrayList;

public class HListView extends AbsHListView {

    private final ArrayList<View> mHeaders = new ArrayList<>();
    private final ArrayList<View> mFooters = new ArrayList<>();
    /** The adapter's views of the last fill with their view types, handed back to it as convert views. */
    private final ArrayList<View> mItemViews = new ArrayList<>();
    private final ArrayList<Integer> mItemTypes = new ArrayList<>();
    private ListAdapter mAdapter;
    private int mDividerWidth;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillRow();
        }

        @Override
        public void onInvalidated() {
            mItemViews.clear();
            mItemTypes.clear();
            fillRow();
        }
    };

    public HListView(Context context) {
        this(context, null);
    }

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This stub reads the attribute only as a resource reference, so a literal dimension such
        // as 8dp gives no divider. HListView reads the styled attribute and accepts literal
        // dimensions.
        int dividerRes = attrs == null ? 0 : attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "hlv_dividerWidth", 0);
        setDividerWidth(dividerRes == 0 ? 0 : getResources().getDimensionPixelSize(dividerRes));
    }

    public void addHeaderView(View v) {
        mHeaders.add(v);
        fillRow();
    }

    public void addFooterView(View v) {
        mFooters.add(v);
        fillRow();
    }

    public int getHeaderViewsCount() {
        return mHeaders.size();
    }

    public int getFooterViewsCount() {
        return mFooters.size();
    }

    public int getDividerWidth() {
        return mDividerWidth;
    }

    public void setDividerWidth(int width) {
        mDividerWidth = width;
        GradientDrawable divider = new GradientDrawable();
        divider.setColor(Color.TRANSPARENT);
        divider.setSize(width, 1);
        mRow.setDividerDrawable(divider);
        mRow.setShowDividers(width > 0 ? LinearLayout.SHOW_DIVIDER_MIDDLE : LinearLayout.SHOW_DIVIDER_NONE);
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        mItemViews.clear();
        mItemTypes.clear();
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        fillRow();
    }

    /** Positions count the header views first, as the list's children do. */
    @Override
    public Object getItemAtPosition(int position) {
        int itemPos = position - mHeaders.size();
        return mAdapter == null || itemPos < 0 || itemPos >= mAdapter.getCount() ? null : mAdapter.getItem(itemPos);
    }

    /**
     * This stub builds a child for every adapter position on each fill, unlike HListView, which
     * creates views only for visible positions and recycles the rest.
     */
    private void fillRow() {
        mRow.removeAllViews();
        for (View header : mHeaders) {
            addFixedView(header);
        }
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        ArrayList<View> views = new ArrayList<>();
        ArrayList<Integer> types = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            int type = mAdapter.getItemViewType(i);
            View convert = i < mItemViews.size() && mItemTypes.get(i) == type ? mItemViews.get(i) : null;
            View item = mAdapter.getView(i, convert, mRow);
            final int position = mHeaders.size() + i;
            final long id = mAdapter.getItemId(i);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    performItemClick(v, position, id);
                }
            });
            mRow.addView(item);
            views.add(item);
            types.add(type);
        }
        mItemViews.clear();
        mItemViews.addAll(views);
        mItemTypes.clear();
        mItemTypes.addAll(types);
        for (View footer : mFooters) {
            addFixedView(footer);
        }
    }

    /** A view given both as header and footer is shown once; its second place gets an empty view of the same size. */
    private void addFixedView(View v) {
        if (v.getParent() != null) {
            View copy = new View(getContext());
            copy.setLayoutParams(v.getLayoutParams());
            v = copy;
        }
        mRow.addView(v);
    }
}
