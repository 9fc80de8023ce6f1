/*
 * Entry point for paging lists: each with() overload picks a builder for either a
 * RecyclerView22Wrapper or an AbsListView and hands it the callbacks. A built paginator exposes
 * unbind and setHasMoreDataToLoad.
 */
package com.alsatia.android.encoreui.lists.paginator;

import android.widget.AbsListView;

import com.alsatia.android.encoreui.lists.RecyclerView22Wrapper;
import com.alsatia.android.encoreui.lists.paginator.abslistview.AbsListViewPaginate;
import com.alsatia.android.encoreui.lists.paginator.recycler.RecyclerPaginate;

public abstract class Paginate {

    public static RecyclerPaginate.Builder with(RecyclerView22Wrapper recyclerView,
                                                Callbacks callback) {
        return new RecyclerPaginate.Builder(recyclerView, callback);
    }

    public static AbsListViewPaginate.Builder with(AbsListView absListView,
                                                   Callbacks callback) {
        return new AbsListViewPaginate.Builder(absListView, callback);
    }

    public abstract void unbind();

    public abstract void setHasMoreDataToLoad(boolean hasMoreDataToLoad);

    /**
     * Implemented by the caller: onLoadMore asks for the next page, while isLoading and
     * hasLoadedAllItems report the caller's loading state.
     */
    public interface Callbacks {
        void onLoadMore();

        boolean isLoading();

        boolean hasLoadedAllItems();
    }

}
