/*
 * Drives ListDataSource through a fake subclass whose requestDatasetUpdate(int) answers from an
 * in-memory list instead of the network. It builds the JSON a server would send (meta.total plus
 * one page of items), parses it with Gson and hands it to the data source's own page callback. A
 * Recorder observer queues what the data source announces, and each test waits on that queue with
 * a timeout, so assertions hold whichever thread the callbacks arrive on.
 */
package com.alsatia.android.encoreui.data_sources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alsatia.android.encoreui.data_sources.observers.DataObservable;
import com.alsatia.android.encoreui.data_sources.observers.DataObserver;
import com.alsatia.android.sdk.rest.pojo.ErrorPojo;
import com.alsatia.android.sdk.rest.responses.ListItemsResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import retrofit.client.Response;

/**
 * ListDataSource pages through a list until it holds the whole total, starts over when the list
 * changes midway, and tells its observers the result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ListDataSourceTest {

    /** Serves pages of a list the test can change; null items make every request fail. */
    static class PagedSource extends ListDataSource<String> {
        final int pageSize;
        volatile List<String> server;
        /**
         * Every offset asked for, in order; the tests read it to see how paging advanced or
         * started over.
         */
        final List<Integer> requestedOffsets = new ArrayList<>();
        /**
         * Runs once, after the first page has been cut from the old list but before it is
         * delivered, so a test can change the server list between page 0 and the next page.
         */
        Runnable afterFirstPage;

        PagedSource(int pageSize, List<String> server) {
            this.pageSize = pageSize;
            this.server = server;
        }

        @Override
        protected void requestDatasetUpdate(int offset) {
            requestedOffsets.add(offset);
            GetAllItemsListCallback<ListItemsResponse<String>> callback =
                    new GetAllItemsListCallback<ListItemsResponse<String>>(offset) {
                        @Override
                        public boolean handleAuthFailure(ErrorPojo error, Response response, int statusCode) {
                            return false;
                        }
                    };
            // A null list stands for an unreachable server: the callback is told the request
            // failed, with null as its argument.
            if (server == null) {
                callback.onNotOkResponse(null);
                return;
            }
            // subList stops at the end, so the last page may be short: five items in pages of two
            // end with offset 4 holding only "e".
            List<String> page = server.subList(offset, Math.min(server.size(), offset + pageSize));
            // The total is the list's current size, so changing server midway reports a different
            // total on the next page.
            String json = "{\"meta\":{\"total\":" + server.size() + "},\"items\":" + new Gson().toJson(page) + "}";
            ListItemsResponse<String> response = new Gson().fromJson(json,
                    new TypeToken<ListItemsResponse<String>>() {}.getType());
            if (offset == 0 && afterFirstPage != null) {
                afterFirstPage.run();
                afterFirstPage = null;
            }
            callback.onOkResponse(response);
        }
    }

    /** Collects what the observers hear: a list per update, "error" per error. */
    static class Recorder implements DataObserver<String> {
        /**
         * Capacity 10 is enough for these tests; add throws if more events than that arrive.
         */
        final BlockingQueue<Object> events = new ArrayBlockingQueue<>(10);

        @Override
        public void onUpdate(DataObservable<String> observable, ArrayList<String> data) {
            events.add(data);
        }

        @Override
        public void onError(DataObservable<String> observable) {
            events.add("error");
        }

        Object next() throws InterruptedException {
            // Waits up to five seconds and returns null on timeout, which then fails the
            // assertEquals comparing it.
            return events.poll(5, TimeUnit.SECONDS);
        }
    }

    @Test
    public void loadsEveryPageThenNotifiesTheWholeList() throws Exception {
        List<String> items = Arrays.asList("a", "b", "c", "d", "e");
        PagedSource source = new PagedSource(2, items);
        Recorder recorder = new Recorder();
        source.addObserver(recorder);

        source.requestDatasetUpdate();

        assertEquals(items, recorder.next());
        // Five items in pages of two need offsets 0, 2 and 4; paging stops once all 5 are held,
        // with no request past the end.
        assertEquals(Arrays.asList(0, 2, 4), source.requestedOffsets);
        assertTrue(source.isComplete());
        assertEquals(5, source.getTotal());
        // Nothing else is queued, so the pages loaded along the way were not announced to
        // observers.
        assertTrue("one notification per update", recorder.events.isEmpty());
    }

    @Test
    public void listChangedMidwayStartsOverFromTheFirstPage() throws Exception {
        final List<String> after = Arrays.asList("new", "a", "b", "c");
        final PagedSource source = new PagedSource(2, Arrays.asList("a", "b", "c"));
        source.afterFirstPage = new Runnable() {
            @Override
            public void run() {
                // The new list has four items and a new first item, so the page at offset 2 no
                // longer follows on from page 0.
                source.server = after;
            }
        };
        Recorder recorder = new Recorder();
        source.addObserver(recorder);

        source.requestDatasetUpdate();

        assertEquals(after, recorder.next());
        // The first pass reads offsets 0 and 2, and a second pass reads 0 and 2 again over the new
        // list of four; only the full new list is announced.
        assertEquals(Arrays.asList(0, 2, 0, 2), source.requestedOffsets);
    }

    @Test
    public void failedRequestNotifiesErrorAndDestroyedSourceStaysSilent() throws Exception {
        PagedSource source = new PagedSource(2, null);
        Recorder recorder = new Recorder();
        source.addObserver(recorder);

        source.requestDatasetUpdate();
        assertEquals("error", recorder.next());
        // A failed first load leaves the source uninitialised.
        assertFalse(source.isInit());

        // The server works again, so any request that still went out would succeed and be
        // announced; the 300 ms wait shows that none is.
        source.server = Arrays.asList("a");
        source.stopAndDestroy();
        source.requestDatasetUpdate();
        assertEquals(null, recorder.events.poll(300, TimeUnit.MILLISECONDS));
        // stopAndDestroy also detaches every observer.
        assertEquals(0, source.countObservers());
    }
}
