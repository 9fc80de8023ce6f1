package com.alsatia.encore.ui.adapters;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;

import com.alsatia.android.encoreui.view_holders.RecyclerViewHolder;
import com.alsatia.encore.utils.AppUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * General Purpose Recycler View Adapter
 */
public abstract class AbstractRecyclerAdapter<ContentType, ViewHolderType extends RecyclerViewHolder> extends HeaderFooterAdapter<ViewHolderType> {

    /***********************************
     * INTERNAL LISTENERS
     **********************************/
    public interface OnHeaderClickListener {
        /**
         * Because headers come first, headerPosition is the adapter position and also the header
         * index.
         */
        void onHeaderClick(AbstractRecyclerAdapter adapter, RecyclerViewHolder viewHolder, View view, int headerPosition);
    }

    public interface OnItemClickListener<ContentType> {
        /**
         * contentPosition is the adapter position minus the header count.
         */
        void onItemClick(AbstractRecyclerAdapter adapter, View view, ContentType itemModel, int contentPosition);
    }

    public interface OnItemLongClickListener<ContentType> {
        boolean onLongItemClick(AbstractRecyclerAdapter adapter, View view, ContentType itemModel, int contentPosition);
    }

    public interface OnFooterClickListener{
        /**
         * footerPosition is the adapter position minus the header and content counts.
         */
        void onFooterClick(AbstractRecyclerAdapter adapter, RecyclerViewHolder viewHolder, View view, int footerPosition);
    }

    /***********************************
     * VARIABLES
     **********************************/
    private OnItemClickListener<ContentType> mOnItemClickListener;
    private OnItemLongClickListener<ContentType> mOnItemLongClickListener;
    private OnHeaderClickListener mOnHeaderClickListener;
    private OnFooterClickListener mOnFooterClickListener;

    /** Internal selections db */
    protected final SparseBooleanArray mSelectedItems = new SparseBooleanArray();

    /** Allows the children to store the current sorting option so the adapter recognizes when the op has changed */
    protected int mCurrentSortOption = -1;
    /** Holds the current sorting comparator. */
    protected @Nullable Comparator<ContentType> mCurrentComparator;

    /**
     * The content position bound most recently. The one below is the highest ever bound: it only
     * grows, even when the dataset shrinks or is replaced.
     */
    protected int mLastContentBoundPos = 0;
    protected int mGreatestContentBoundPos = 0;

    /***********************************
     * SORTING
     ***********************************/
    /**
     *  Sorts the content using the current comparator.
     */
    public final void sortContent(){
        // A null comparator is passed on unchanged; AbstractListAdapter then does nothing.
        sortContent(mCurrentComparator);
    }

    /**
     * Implement the sorting and internal list notifications
     *
     * @param comparator
     */
    protected abstract void sortContent(final @Nullable Comparator<ContentType> comparator);

    /**
     * Set the new sorting comparator
     * @param sortOption - The sort option this comparator refers to
     * @param comparator - The comparator
     * @param performNow - Whether the content should be sorted now or not
     */
    public void updateComparator(int sortOption, @Nullable Comparator<ContentType> comparator, boolean performNow){
        //Assigning new comparator:
        mCurrentComparator = comparator;
        // The option is stored even with a null comparator. -1 is the initial value, and
        // AbstractListAdapter also passes it when built without a comparator.
        mCurrentSortOption = sortOption;

        //Perform sort now?
        if (performNow) {
            // Subclasses may sort on another thread, so the content may not be sorted yet when
            // this returns.
            sortContent(mCurrentComparator);
        }
    }

    @Nullable
    public Comparator<ContentType> getCurrentComparator(){
        return mCurrentComparator;
    }

    public int getCurrentSortOption(){
        return mCurrentSortOption;
    }

    /***********************************
     * CONTENT INDEX BOUND
     ***********************************/
    private void updateBoundPositions(int boundPos){
        mLastContentBoundPos = boundPos;
        // The greatest position never decreases.
        if (boundPos > mGreatestContentBoundPos){
            mGreatestContentBoundPos = boundPos;
        }
    }

    public int getLastContentBoundPos(){ return mLastContentBoundPos; }

    public int getGreatestContentBoundPos(){ return mGreatestContentBoundPos; }

    /***********************************
     * VIEW HOLDER GENERATION
     ***********************************/
    public abstract RecyclerViewHolder generateHeaderViewHolder(ViewGroup parent, int headerViewType);

    public abstract ViewHolderType generateContentViewHolder(ViewGroup parent, int viewType);

    public abstract RecyclerViewHolder generateFooterViewHolder(ViewGroup parent, int footerViewType);

    @Override
    protected final RecyclerViewHolder onCreateHeaderItemViewHolder(ViewGroup parent, int headerViewType) {
        final RecyclerViewHolder viewHolder = generateHeaderViewHolder(parent, headerViewType);

        // A null holder from a generate method is returned as is, with no listeners attached.
        if (viewHolder != null) {
            if (viewHolder.isClickable()) {
                viewHolder.getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The adapter position is read at click time rather than at creation, so
                        // it follows item moves. RecyclerView gives NO_POSITION (-1) while it
                        // cannot resolve a position.
                        onClickHeader(viewHolder, viewHolder.getAdapterPosition());
                    }
                });
            } else {
                viewHolder.getView().setOnClickListener(null);
            }
        }

        return viewHolder;
    }

    @Override
    public final ViewHolderType onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        final ViewHolderType viewHolder = generateContentViewHolder(parent, viewType);

        if (viewHolder != null) {
            if (viewHolder.isClickable()) {
                viewHolder.getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickItem(viewHolder, viewHolder.getAdapterPosition());
                    }
                });
            } else {
                viewHolder.getView().setOnClickListener(null);
            }

            if (viewHolder.isLongClickable()) {
                viewHolder.getView().setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // The listener's result decides whether the long click is consumed. It is
                        // false when there is no listener or no valid position.
                        return onLongClickItem(viewHolder, viewHolder.getAdapterPosition());
                    }
                });
            } else {
                viewHolder.getView().setOnLongClickListener(null);
            }
        }

        return viewHolder;
    }

    /***********************************
     * VIEW HOLDER BINDING
     ***********************************/

    public abstract void onBindContentItemViewHolder(ContentType contentModel, final ViewHolderType viewHolder, int contentPosition);

    /**
     * The subclass binds the model first and selection state is applied after, so
     * enforceViewSelectionState has the final say over the view's selected flag.
     */
    @Override
    public final void onBindContentItemViewHolder(ViewHolderType holder, int contentPosition) {
        ContentType contentModel = getContentModel(contentPosition);
        onBindContentItemViewHolder(contentModel, holder, contentPosition);
        // isSelected turns the content position into an adapter position, which is how selections
        // are keyed.
        enforceViewSelectionState(holder, holder.itemView, contentPosition, isSelected(contentPosition));

        updateBoundPositions(contentPosition);
    }

    @Override
    protected final RecyclerViewHolder onCreateFooterItemViewHolder(ViewGroup parent, int footerViewType) {
        final RecyclerViewHolder viewHolder = generateFooterViewHolder(parent, footerViewType);

        if (viewHolder != null) {
            if (viewHolder.isClickable()) {
                viewHolder.getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickFooter(viewHolder, viewHolder.getAdapterPosition());
                    }
                });
            } else {
                viewHolder.getView().setOnClickListener(null);
            }
        }

        return viewHolder;
    }

    /**
     * The default only sets View.setSelected. Override it to show selection differently.
     */
    protected void enforceViewSelectionState(ViewHolderType holder, View view, int contentPosition, boolean isSelected) {
        view.setSelected(isSelected);
    }


    /***********************************
     * CONTENT
     ***********************************/
    /** Should return the content index of the given model */
    public abstract int indexOf(ContentType contentType);

    /** Should return the model that should be assigned to the view holder that is in the content position */
    public abstract ContentType getContentModel(int contentPosition);

    /***********************************
     * STABLE IDS
     ***********************************/
    /**
     * Should return true whenever we want the adapter to use stable ids
     * @return
     */
    protected abstract boolean adapterHasStableIds();

    /**
     * When the adapter has stable ids, delegates to the header, content or footer stable id method
     * depending on the given adapter position.
     *
     * @param adapterPosition
     * @return
     */
    @Override
    public final long getItemId(int adapterPosition) {
        // Without stable ids, this defers to RecyclerView.Adapter, which returns NO_ID.
        if (!hasStableIds()) {
            return super.getItemId(adapterPosition);
        } else {
            if (isHeader(adapterPosition)){
                // The header index equals the adapter position, so the same value goes in both
                // arguments.
                return getHeaderItemStableId(adapterPosition, adapterPosition);

            } else if (isFooter(adapterPosition)){
                return getFooterItemStableId(getFooterIndex(adapterPosition), adapterPosition);

            } else {
                return getContentItemStableId(getContentIndex(adapterPosition), adapterPosition);
            }
        }
    }

    /**
     * These defaults return NO_ID for every item.
     */
    protected long getHeaderItemStableId(int headerPosition, int adapterPosition) {
        return RecyclerView.NO_ID;
    }

    protected long getContentItemStableId(int contentPosition, int adapterPosition){
        return RecyclerView.NO_ID;
    }

    protected long getFooterItemStableId(int footerPosition, int adapterPosition){
        return RecyclerView.NO_ID;
    }

    /***********************************
     * SELECTIONS
     ***********************************/
    /**
     * Returns selection state for a given content position
     *
     * @param position
     * @return the selection state of the element in that position(true or false)
     */
    public boolean isSelected(int position) {
        // Selection keys are adapter positions: content position plus header count. For example,
        // content 2 with one header is key 3.
        return isSelectedInternal( getAdapterIndex(position) );
    }
    /**
     * Sets the selection value for a given list of objects
     *
     * @param contentPositions
     *            list of positions that will be affected
     * @param val
     *            new value of those positions
     * @param clone
     *            clear all the previous selections
     */
    public void setSelected(List<Integer> contentPositions, boolean val, boolean clone) {
        if (clone) {
            // Clearing runs first. Listed positions keep their state, so the setSelected calls
            // below notify only real changes.
            clearSelectionsExcept(contentPositions);
        }

        for (int pos : contentPositions) {
            setSelected(pos, val);
        }
    }

    /**
     * Sets the selection value for a given position in the adapter
     *
     * @param contentPosition
     *            element to be changed
     * @param newValue
     *            new value
     * @param clear
     *            deselect the other elements passed
     */
    public void setSelected(int contentPosition, boolean newValue, boolean clear) {
        if (clear) {
            // The given position is excluded from the clear, so its current state survives until
            // it is set below.
            clearSelectionsExcept(AppUtils.getSingleItemList(contentPosition));
        }
        setSelected(contentPosition, newValue);
    }

    /**
     * Sets the selection value for a given position in the adapter
     *
     * @param contentPosition
     *            element to be changed
     * @param newValue
     *            new value
     */
    public void setSelected(int contentPosition, boolean newValue) {
        // True asks setSelectedInternal to notify only when the stored value actually differs.
        setSelectedInternal( getAdapterIndex(contentPosition), newValue, true );
    }

    /**
     * Changes on object's selection state
     *
     * @param contentPosition
     *            position of the item to be established
     */
    public void toggleSelection(final int contentPosition) {
        toggleSelectionInternal( getAdapterIndex(contentPosition) );
    }

    /**
     * Removes all current selections
     */
    public void clearSelections() {
        clearSelectionsExcept(null);
    }

    /**
     * Removes all the selections except the ones that are passed as elements
     *
     * @param contentPositions
     *            keep those elements selected
     */
    public void clearSelectionsExcept(List<Integer> contentPositions) {
        // Null keeps nothing and clears every selection.
        if (contentPositions != null) {
            List<Integer> adapterPositions = new ArrayList<Integer>(contentPositions.size());
            for (int pos : contentPositions) {
                adapterPositions.add(getAdapterIndex(pos));
            }
            clearSelectionsExceptInternal(adapterPositions);

        } else {
            clearSelectionsExceptInternal(null);
        }
    }

    /**
     * Number of items selected
     *
     * @return
     */
    public int getSelectedItemCount() {
        // Only true values are stored, because deselecting deletes the key. So this is the number
        // of selected items.
        return mSelectedItems.size();
    }

    /**
     * Returns the positions of the selected items
     *
     * @return
     */
    public List<Integer> getSelectedItems() {
        // A new list is returned; changing it does not change the selections.
        final List<Integer> items = new ArrayList<Integer>(mSelectedItems.size());
        for (int i = 0; i < mSelectedItems.size(); ++i) {
            items.add( getContentIndex(mSelectedItems.keyAt(i)) );
        }

        return items;
    }

    private boolean isSelectedInternal(int adapterPosition) {
        // Positions with no entry read as not selected.
        return mSelectedItems.get(adapterPosition, false);
    }

    /**
     * The last argument enables notification. When it is false, the map is updated and nothing is
     * notified.
     */
    private void setSelectedInternal(int adapterPosition, boolean newVal, boolean value) {
        // Negative positions are ignored. For example, content -1 with no headers changes nothing.
        if (adapterPosition >= 0) {
            final boolean changedVal = (!value || (isSelectedInternal(adapterPosition) != newVal));
            if (newVal) {
                mSelectedItems.put(adapterPosition, true);
            } else {
                mSelectedItems.delete(adapterPosition);
            }

            if (value && changedVal) {
                notifyItemChanged(adapterPosition);
            }
        }
    }

    private void toggleSelectionInternal(final int adapterPosition) {
        boolean oldVal = mSelectedItems.get(adapterPosition, false);
        if (oldVal) {
            mSelectedItems.delete(adapterPosition);
        } else {
            mSelectedItems.put(adapterPosition, true);
        }
        // A toggle always changes the state, so a notification is always sent.
        notifyItemChanged(adapterPosition);
    }

    private void clearSelectionsExceptInternal(List<Integer> adapterPositions) {
        final int selectedItemCount = getSelectedItemCount();
        if (selectedItemCount != 0) {
            // Up to 20 selections are removed one by one, each with its own item notification.
            // Above 20, one full refresh is sent instead.
            if (selectedItemCount <= 20) {
                int itemsSize = mSelectedItems.size();
                // Iterate backwards since deleting shifts the following entries
                for (int i = itemsSize - 1; i >= 0; --i) {
                    int tmpPos = mSelectedItems.keyAt(i);
                    if ((adapterPositions == null) || !adapterPositions.contains(tmpPos)) {
                        // Every stored entry is true, so each deleted entry sends a notification.
                        boolean old = mSelectedItems.get(tmpPos);
                        mSelectedItems.delete(tmpPos);
                        if (old) {
                            notifyItemChanged(tmpPos);
                        }
                    }
                }
            } else {
                mSelectedItems.clear();
                notifyDataSetChanged();
            }
        }
    }


    /***********************************
     * LISTENERS AND LISTENERS CALLBACKS
     ***********************************/
    /**
     * Sets an object to be passed as a listener for the items
     *
     * @param itemClickListener
     */
    public void setOnItemClickListener(@Nullable OnItemClickListener<ContentType> itemClickListener) {
        mOnItemClickListener = itemClickListener;
    }

    public void setOnItemLongClickListener(@Nullable OnItemLongClickListener<ContentType> itemLongClickListener) {
        mOnItemLongClickListener = itemLongClickListener;
    }

    public void setOnHeaderClickListener(@Nullable OnHeaderClickListener headerClickListener) {
        mOnHeaderClickListener = headerClickListener;
    }

    public void setOnFooterClickListener(@Nullable OnFooterClickListener footerClickListener) {
        mOnFooterClickListener = footerClickListener;
    }

    /**
     * Notifies the header click listener
     *
     * @param position
     */
    private void onClickHeader(RecyclerViewHolder viewHolder, int position) {
        if (mOnHeaderClickListener != null) {
            mOnHeaderClickListener.onHeaderClick(this, viewHolder, viewHolder.getView(), position);
        }
    }

    private void onClickItem(ViewHolderType viewHolder, int position) {
        // A negative position is NO_POSITION, and the click is ignored.
        if (mOnItemClickListener != null && position >= 0) {
            int contentIndex = getContentIndex(position);
            mOnItemClickListener.onItemClick(this, viewHolder.getView(), this.getContentModel(contentIndex), contentIndex);
        }
    }

    private boolean onLongClickItem(ViewHolderType viewHolder, int position) {
        boolean ret = false;
        if (mOnItemLongClickListener != null && position >= 0) {
            final int contentIndex = getContentIndex(position);
            ret = mOnItemLongClickListener.onLongItemClick(this, viewHolder.getView(), getContentModel(contentIndex), contentIndex);
        }
        return ret;
    }

    private void onClickFooter(RecyclerViewHolder viewHolder, int position) {
        // Negative positions are ignored, as for content clicks.
        if (mOnFooterClickListener != null && position >= 0) {
            int footerIndex = getFooterIndex(position);
            mOnFooterClickListener.onFooterClick(this, viewHolder, viewHolder.getView(), footerIndex);
        }
    }

    /***********************************
     * UTILS
     ***********************************/
    private int getAdapterIndex(int contentIndex) {
        // For example, with 2 headers, content 0 is adapter position 2.
        return contentIndex + getHeaderItemCount();
    }

    private int getContentIndex(int adapterIndex) {
        return adapterIndex - getHeaderItemCount();
    }

    private int getFooterIndex(int adapterIndex) {
        // For example, with 1 header and 10 content items, adapter position 11 is footer 0.
        return adapterIndex - getHeaderItemCount() - getContentItemCount();
    }
}
