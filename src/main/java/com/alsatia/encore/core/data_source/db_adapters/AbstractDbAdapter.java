/*
 * Shows database rows in a recycler list through a DBFlow FlowCursorList, so content is read by
 * position from a query and never held as a separate list. The content count and item lookups go
 * straight to the cursor list. There are no header or footer rows. Sorting does nothing here, so
 * row order is whatever the query returns.
 */
package com.alsatia.encore.core.data_source.db_adapters;

import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.alsatia.android.encoreui.view_holders.RecyclerViewHolder;
import com.alsatia.encore.ui.adapters.AbstractRecyclerAdapter;
import com.raizlabs.android.dbflow.list.FlowCursorList;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.Comparator;

public abstract class AbstractDbAdapter<ContentType extends BaseModel, ViewHolderType extends RecyclerViewHolder> extends AbstractRecyclerAdapter<ContentType, ViewHolderType> {
    /**
     * Row cache size used when no size is given.
     */
    private static final int DEFAULT_CACHE_SIZE = 1000;

    private FlowCursorList<ContentType> mCursorList;

    public AbstractDbAdapter(Class<ContentType> klass) {
        mCursorList = new FlowCursorList<>(DEFAULT_CACHE_SIZE, klass);
    }

    /**
     * The conditions filter which rows the cursor list exposes, so positions and counts cover only
     * matching rows.
     */
    public AbstractDbAdapter(Class<ContentType> klass, int cacheSize, Condition... conditions) {
        mCursorList = new FlowCursorList<>(cacheSize, klass, conditions);
    }

    @Override
    public ContentType getContentModel(int position) {
        return mCursorList.getItem(position);
    }

    @Override
    public int getHeaderItemCount() {
        // All items are content; this adapter has no headers
        return 0;
    }

    @Override
    public int getContentItemCount() {
        return mCursorList.getCount();
    }

    @Override
    public int getFooterItemCount() {
        return 0;
    }

    @Override
    public RecyclerViewHolder generateHeaderViewHolder(ViewGroup parent, int headerViewType) {
        // Never called in practice, because both header and footer counts are zero.
        return null;
    }

    @Override
    public RecyclerViewHolder generateFooterViewHolder(ViewGroup parent, int footerViewType) {
        return null;
    }

    @Override
    protected void onBindHeaderItemViewHolder(RecyclerViewHolder headerViewHolder, int headerPosition) { }

    @Override
    protected void onBindFooterItemViewHolder(RecyclerViewHolder footerViewHolder, int contentPosition) { }

    /**
     * Does nothing, so any comparator passed in has no effect on the order of rows.
     */
    @Override
    protected void sortContent(@Nullable Comparator<ContentType> comparator) { }

    @Override
    public int indexOf(ContentType object) {
        // Gets a list of every row from the cursor list and then searches it one item at a time,
        // so the cost grows with the size of the table. Returns -1 when no row equals the object.
        return mCursorList.getAll().indexOf(object);
    }
}
