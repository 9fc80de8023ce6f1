/*
 * Runs Paginate on a real RecyclerView inside a Robolectric activity. Rows supplies rows of a
 * fixed height, and Calls counts load requests while standing in for the app's controller; the
 * test flips its isLoading and hasLoadedAllItems flags by hand. Scrolling uses scrollBy after an
 * explicit measure and layout, so the visible rows, and the number of rows left below them, are
 * known at each step.
 */
package com.alsatia.android.encoreui.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Application;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsatia.android.encoreui.lists.paginator.Paginate;
import com.alsatia.android.encoreui.lists.paginator.recycler.PaginateWrapperAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Paginate asks for more items when the list is scrolled near its end (or is empty, if allowed),
 * never while loading or once everything is loaded, and shows a loading row while more can come.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PaginateTest {

    static class Rows extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Row count reported by getItemCount, set once in the constructor.
         */
        int count;

        Rows(int count) {
            this.count = count;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView row = new TextView(parent.getContext());
            // A fixed 100px row height lets each scroll offset in the tests map straight to a row
            // index.
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
            return new RecyclerView.ViewHolder(row) {};
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText("row " + position);
        }

        @Override
        public int getItemCount() {
            return count;
        }
    }

    static class Calls implements Paginate.Callbacks {
        int loadMore;
        boolean loading;
        boolean allLoaded;

        /** Like the app's controllers: a request is in flight until its answer comes. */
        @Override
        public void onLoadMore() {
            loadMore++;
            loading = true;
        }

        @Override
        public boolean isLoading() {
            return loading;
        }

        @Override
        public boolean hasLoadedAllItems() {
            return allLoaded;
        }
    }

    RecyclerView22Wrapper list;
    Calls calls;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new RecyclerView22Wrapper(activity, null) {};
        list.setLayoutManager(new LinearLayoutManager(activity));
        // The list is 1000px tall, as in layout(), so exactly ten rows fit on screen.
        activity.setContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1000));
        calls = new Calls();
    }

    /**
     * Measures and lays out by hand with exact sizes of 500 by 1000, so the list has laid-out
     * children before the first scrollBy.
     */
    private void layout() {
        list.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 500, 1000);
    }

    @Test
    public void emptyListLoadsOnlyWhenAllowed() {
        list.setAdapter(new Rows(0));
        // With loading on an empty adapter turned off, build() must not call onLoadMore; unbind
        // detaches this instance before a second one is bound to the same list.
        Paginate notAllowed = Paginate.with(list, calls).setLoadMoreOnEmptyAdapter(false).build();
        assertEquals(0, calls.loadMore);
        notAllowed.unbind();

        Calls allowed = new Calls();
        // A fresh adapter and a fresh Calls let the second Paginate start from zero requests; it
        // loads once at build time because the adapter is empty.
        list.setAdapter(new Rows(0));
        Paginate.with(list, allowed).setLoadMoreOnEmptyAdapter(true).build();
        assertEquals(1, allowed.loadMore);
    }

    @Test
    public void scrollingNearTheEndLoadsMoreUnlessLoadingOrDone() {
        Rows rows = new Rows(50);
        list.setAdapter(rows);
        // Threshold 5: a load is asked for once at most five rows remain below the last visible
        // row.
        Paginate.with(list, calls).setLoadingTriggerThreshold(5).setLoadMoreOnEmptyAdapter(false).build();
        layout();

        // rows of 100px in 1000px: rows 34-43 visible, 6 rows left below, more than the threshold
        list.scrollBy(0, 3400);
        assertEquals(0, calls.loadMore);

        // rows 35-44 visible: 5 rows left
        list.scrollBy(0, 100);
        assertEquals(1, calls.loadMore);

        // still loading
        list.scrollBy(0, 1);
        assertEquals(1, calls.loadMore);

        // the page came: near the end again asks for the next one
        calls.loading = false;
        list.scrollBy(0, 1);
        // Each 1px scroll triggers a new check, so clearing the loading flag alone is enough to
        // get a second request.
        assertEquals(2, calls.loadMore);

        calls.loading = false;
        calls.allLoaded = true;
        // Once everything is loaded, no request comes even near the end and with loading cleared.
        list.scrollBy(0, 1);
        assertEquals(2, calls.loadMore);
    }

    @Test
    public void loadingRowFollowsTheItemsWhileMoreCanBeLoaded() {
        Rows rows = new Rows(3);
        list.setAdapter(rows);
        Paginate paginate = Paginate.with(list, calls).setLoadMoreOnEmptyAdapter(false).build();

        // build() replaced the list's adapter with a wrapper around rows.
        PaginateWrapperAdapter wrapper = (PaginateWrapperAdapter) list.getAdapter();
        assertSame(rows, wrapper.getWrappedAdapter());
        // Three items plus one loading row while more data can still come.
        assertEquals(4, wrapper.getItemCount());

        paginate.setHasMoreDataToLoad(false);
        // With no more data the loading row goes away and the count is the wrapped adapter's own.
        assertEquals(3, wrapper.getItemCount());

        paginate.unbind();
        // unbind puts the original adapter back on the list.
        assertSame(rows, list.getAdapter());
    }
}
