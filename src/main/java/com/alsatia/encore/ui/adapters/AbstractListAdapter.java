package com.alsatia.encore.ui.adapters;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.alsatia.android.encoreui.view_holders.RecyclerViewHolder;
import com.alsatia.encore.core.bus.EventBus;
import com.alsatia.encore.core.bus.events.ContentSortedEv;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;

/**
 * A recycler view adapter which uses an ArrayList as a dataset
 */
public abstract class AbstractListAdapter <ContentType, ViewHolderType extends RecyclerViewHolder> extends AbstractRecyclerAdapter<ContentType, ViewHolderType> {

    /** If true, the dataset gets sorted on a background thread */
    private static final boolean RUN_SORT_ASYNC = true;

    /**
     * If true, a ContentSortedEv is posted through the event bus after every sort that runs.
     */
    private static final boolean NOTIFY_CONTENT_SORT = true;

    /**
     * Bound to the main looper, so the sorted copy built on the background thread is applied to
     * the adapter on the UI thread.
     */
    private static final Handler sUiHandler = new Handler(Looper.getMainLooper());

    private ArrayList<ContentType> mDataset;
    /**
     * Guards reads and writes of mDataset, including the reference swap in updateDataset.
     * Subclasses reach it through getLockObj.
     */
    private final Object mLock = new Object();

    /** Counts background sort requests, so only the latest one applies its result. */
    private final AtomicInteger mSortGeneration = new AtomicInteger();

    /**
     * Creates the adapter with an empty dataset
     */
    public AbstractListAdapter(){
        this(new ArrayList<ContentType>());
    }

    /**
     * Creates the adapter with a given dataset
     * @param dataset
     */
    public AbstractListAdapter(@NotNull ArrayList<? extends ContentType> dataset){
        this(dataset, -1, null);
    }

    /**
     * Creates the adapter with an empty list but with a sorting comparator
     * @param sortOpt - The sorting option
     * @param sortingComparator
     */
    public AbstractListAdapter(int sortOpt, Comparator<ContentType> sortingComparator){
        this(new ArrayList<ContentType>(), sortOpt, sortingComparator);
    }

    /**
     * Creates the adapter with a clone list and a sorting comparator
     * @param dataset - The dataset to be cloned
     * @param sortOpt - The sorting option
     * @param sortingComparator
     */
    public AbstractListAdapter(@NotNull ArrayList<? extends ContentType> dataset, int sortOpt, Comparator<ContentType> sortingComparator) {
        // The given list is copied, so later changes to the caller's list and to the adapter's
        // list do not affect each other.
        mDataset = new ArrayList<ContentType>(dataset);
        // False only stores the comparator and option. Nothing is sorted during construction.
        updateComparator(sortOpt, sortingComparator, false);
        // Stable ids are set here in the constructor, from the subclass's answer.
        setHasStableIds(adapterHasStableIds());
    }

    /**
     * Replaces current dataset with a new one
     * @param dataset
     */
    public void updateDataset(@NotNull ArrayList<? extends ContentType> dataset){
        synchronized (mLock) {
            // Selections are keyed by position, so they are dropped together with the old list
            // when it is replaced.
            mDataset = new ArrayList<ContentType>(dataset);
            mSelectedItems.clear();
        }

        notifyDataSetChanged();
    }


    /**
     * Checks if the item is contained inside the dataset
     * @param object
     * @return
     */
    public boolean hasItem(ContentType object) {
        return mDataset.contains(object);
    }



    /**
     * See {@link java.util.ArrayList#add(Object)}
     */
    public void add(ContentType object) {
        synchronized (mLock) {
            mDataset.add(object);
        }
        // The new item is the last one. For example, 3 items before the add notifies position 3.
        notifyContentItemInserted(mDataset.size() - 1);
    }

    /**
     * See {@link java.util.ArrayList#add(int, Object)}
     */
    public void add(int index, ContentType object) {
        synchronized (mLock) {
            mDataset.add(index, object);
        }
        notifyContentItemInserted(index);
    }

    /**
     * See {@link java.util.ArrayList#addAll(int, java.util.Collection)}
     */
    public void addAll(int index, Collection<? extends ContentType> collection) {
        synchronized (mLock) {
            mDataset.addAll(index, collection);
        }
        // The range starts at index and spans collection.size() items. An empty collection
        // notifies a zero-length range.
        notifyContentItemRangeInserted(index, collection.size());
    }

    /**
     * See {@link java.util.ArrayList#addAll(java.util.Collection)}
     */
    public void addAll(Collection<? extends ContentType> collection) {
        // The size is read before adding, so it is the first inserted position. For example, 5
        // items plus 3 new ones notifies positions 5 to 7.
        int prevSize = getContentItemCount();
        synchronized (mLock) {
            mDataset.addAll(collection);
        }
        notifyContentItemRangeInserted(prevSize, collection.size());
    }

    /**
     * See {@link java.util.ArrayList#remove(Object)}
     */
    public boolean remove(ContentType object) {
        boolean ret = false;
        // Null is never searched for, so remove(null) returns false even if the list holds a null.
        if (object != null) {
            synchronized (mLock) {
                int index = mDataset.indexOf(object);
                // indexOf gives -1 when the item is absent, and then nothing changes. Only the
                // first equal item is removed.
                if (index > -1){
                    mDataset.remove(index);
                    setSelected(index, false);
                    notifyContentItemRemoved(index);
                    ret = true;
                }
            }
        }

        return ret;
    }

    /**
     * See {@link java.util.ArrayList#remove(int)}
     */
    public boolean remove(int index) {
        boolean ret = false;

        synchronized (mLock) {
            mDataset.remove(index);
            setSelected(index, false);
        }
        // An index out of range makes ArrayList.remove throw before this line, so the method
        // returns true whenever it returns.
        ret = true;
        notifyContentItemRemoved(index);

        return ret;
    }

    /**
     * See {@link java.util.ArrayList#clear()}
     */
    public void clear(){
        // The size is read before clearing, so the removed range covers every former item. For
        // example, 4 items notifies removal of positions 0 to 3.
        int prevSize = getContentItemCount();

        synchronized (mLock){
            mDataset.clear();
            mSelectedItems.clear();
        }

        notifyContentItemRangeRemoved(0, prevSize);
    }

    /**
     * See {@link java.util.ArrayList#get(int)}
     */
    @Override
    public ContentType getContentModel(int position) {
        synchronized (mLock) {
            return mDataset.get(position);
        }
    }

    @Override
    public int indexOf(ContentType object) {
        synchronized (mLock) {
            return mDataset.indexOf(object);
        }
    }

    /**
     * Unlike indexOf, this returns every matching position. It returns an empty list, never null,
     * for a null object or no match.
     */
    @NonNull
    public List<Integer> indexesOf(ContentType object) {
        List<Integer> positions = new ArrayList<Integer>();

        if (object != null) {
            for (int i = 0; i < mDataset.size(); i++) {
                ContentType item = mDataset.get(i);

                if (object.equals(item)) {
                    positions.add(i);
                }
            }
        }

        return positions;
    }

    /**
     * With no headers and no footers, content positions and adapter positions are equal unless a
     * subclass overrides these.
     */
    @Override
    public int getHeaderItemCount() {
        return 0;
    }

    @Override
    public int getFooterItemCount() {
        return 0;
    }

    /**
     * A null holder is accepted: AbstractRecyclerAdapter attaches no listeners to it.
     */
    @Override
    public RecyclerViewHolder generateHeaderViewHolder(ViewGroup parent, int headerViewType) {
        return null;
    }

    @Override
    public RecyclerViewHolder generateFooterViewHolder(ViewGroup parent, int footerViewType) {
        return null;
    }

    @Override
    protected void onBindFooterItemViewHolder(RecyclerViewHolder footerViewHolder, int footerPosition) {

    }

    @Override
    protected void onBindHeaderItemViewHolder(RecyclerViewHolder headerViewHolder, int headerPosition) {

    }

    /**
     * See {@link java.util.ArrayList#size()}
     */
    @Override
    public int getContentItemCount() {
        synchronized (mLock) {
            return mDataset.size();
        }
    }

    /**
     * This method is for accessing directly the dataset: WARNING: When using this, make
     * sure to synchronize with 'mLock' when accessing/editing the dataset
     * @return The adapter dataset
     */
    public ArrayList<ContentType> getItems() {
        // This is the live list, not a copy. updateDataset swaps the reference, so a kept
        // reference no longer reflects the adapter after that call.
        return mDataset;
    }


    /**
     * Copies the adapter dataset:
     * @return The dataset copy list
     */
    public ArrayList<ContentType> getItemsCopy() {
        synchronized (mLock){
            return new ArrayList<ContentType>(mDataset);
        }
    }

    /**
     * Does nothing for a null comparator or an empty dataset.
     */
    @Override
    protected void sortContent(final @Nullable Comparator<ContentType> comparator) {
        if (comparator != null && getContentItemCount() != 0) {
            if (RUN_SORT_ASYNC) {
                final int generation = mSortGeneration.incrementAndGet();

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Sorts a snapshot outside the lock. The posted updateDataset then
                        // replaces the whole list with it, unless the content changed since the
                        // copy, in which case the sort is run again.
                        final ArrayList<ContentType> snapshot = getItemsCopy();
                        final ArrayList<ContentType> datasetCopy = new ArrayList<ContentType>(snapshot);
                        Collections.sort(datasetCopy, comparator);

                        sUiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (generation != mSortGeneration.get()) {
                                    return;
                                }
                                if (!snapshot.equals(getItemsCopy())) {
                                    sortContent(comparator);
                                    return;
                                }
                                // updateDataset also clears every selection and calls
                                // notifyDataSetChanged.
                                updateDataset(datasetCopy);

                                if (NOTIFY_CONTENT_SORT) {
                                    notifyContentSort();
                                }
                            }
                        });
                    }
                }).start();

            } else {
                synchronized (mLock) {
                    // Sorts in place. Unlike the background path, this leaves the selection map
                    // untouched.
                    Collections.sort(getItems(), comparator);
                }
                notifyDataSetChanged();

                if (NOTIFY_CONTENT_SORT) {
                    notifyContentSort();
                }
            }
        }
    }

    private void notifyContentSort(){
        EventBus.get().postOnMainThread(new ContentSortedEv(this));
    }

    /**
     * Lets subclasses synchronize on the same lock when they edit the list returned by getItems.
     */
    protected final Object getLockObj(){ return mLock; }
}
