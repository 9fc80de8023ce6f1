/*
 * Base activity for a full-screen search over one list data source. onCreate lays out a list with
 * an empty-state view and a player-bar spacer, gets the data source and adapter from the subclass,
 * and wires query changes to the adapter's filter. Between onResume and onPause the activity
 * observes the source, so new data reaches the adapter only while it is in the foreground.
 * Scrolling hides the keyboard and drives the player bar. When a subclass reports that the user
 * left for another screen, a delayed finish is posted, and onStart or onResume cancel it if the
 * user returns first.
 */
package com.alsatia.encore.ui.search;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Filter;
import android.widget.ListView;

import com.alsatia.android.encoreui.data_sources.ListDataSource;
import com.alsatia.android.encoreui.data_sources.observers.DataObservable;
import com.alsatia.android.encoreui.data_sources.observers.DataObserver;
import com.alsatia.android.encoreui.search.SearchAdapter;
import com.alsatia.android.encoreui.views.EncoreSearchView;
import com.alsatia.android.encoreui.views.lists.EncoreListView;
import com.alsatia.encore.R;
import com.alsatia.encore.ui.FansModalActivity;
import com.alsatia.encore.ui.views.PlayerBar;
import com.alsatia.encore.utils.AppUtils;

import java.util.ArrayList;

public abstract class SearchModalActivity<ContentType>
        extends FansModalActivity
        implements EncoreSearchView.OnQueryTextListener, DataObserver<ContentType> {

    /**
     * When true, leaving for another screen schedules this one to close. The two delays are in
     * milliseconds.
     */
    protected static final boolean FEATURE_FINISH_AFTER_DELAY = true;
    private static final long FINISH_AFTER_LEAVING_DELAY = 3000;
    private static final long FINISH_AFTER_LEAVING_DELAY_LIKELY_TO_COME_BACK = 5000;

    //views
    private EncoreListView mListView;

    private Filter mSearchFilter;
    private SearchAdapter mSearchAdapter;
    private EncoreSearchView mSearchView;
    private PlayerBar mPlayerBar;
    private Handler mHandler;

    /**
     * Starts true, so isPaused reports paused before the first onResume.
     */
    private boolean mIsPaused = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mHandler = new Handler();
        setContentView(R.layout.activity_search_modal);

        initContentView();
        initSearchView();
    }

    @Override
    protected void onStart() {
        // Returning before the delayed finish runs keeps the screen open.
        mHandler.removeCallbacks(mFinish);
        super.onStart();
        // The player bar is forced to show on updates while the screen is started, and onStop
        // turns this off again.
        mPlayerBar.setForceShowOnUpdate(true);
    }

    @Override
    protected void onResume() {
        mHandler.removeCallbacks(mFinish);
        super.onResume();

        mIsPaused = false;

        // Observing only while resumed means data updates that arrive while paused are not
        // delivered here.
        if (mDataSource != null) {
            mDataSource.addObserver(this);
        }
    }

    @Override
    protected void onPause() {
        if (mDataSource != null) {
            mDataSource.deleteObserver(this);
        }
        super.onPause();

        mIsPaused = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        mPlayerBar.setForceShowOnUpdate(false);
    }

    @Override
    protected int getOnCreateEnterAnim() {
        return R.anim.modal_slide_in_up;
    }

    @Override
    protected int getOnFinishExitAnim() {
        return R.anim.modal_slide_out_down;
    }

    private void initContentView() {
        mListView = (EncoreListView) findViewById(R.id.content_list);
        mListView.setEmptyView(findViewById(R.id.no_matches));

        // The footer reserves space under the last row so the player bar does not cover it.
        mListView.addFooterView(AppUtils.getListPlayerSpaceView(this));

        //add data source to the adapter and set it to the listview
        mDataSource = getDataSource();
        // The data source must be set first, because subclasses build their adapter from
        // getDataSourceContent.
        mSearchAdapter = getSearchableContentAdapter();
        mListView.setAdapter(mSearchAdapter);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a finger drag or a fling hides the keyboard, and a return to idle does not.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL || scrollState == SCROLL_STATE_FLING) {
                    dismissKeyboard();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        mListView.setOnScrollYListener(new EncoreListView.OnScrollYListener() {

            @Override
            public void onScrollChanged(ListView view, int y, int oldY) {
                // While the list can scroll both up and down, the bar gets the scroll delta. For
                // example, y 300 and oldY 280 pass 20. At the top or bottom edge the bar is shown
                // instead.
                if (view.canScrollVertically(-1) && view.canScrollVertically(1)) {
                    mPlayerBar.handleScrollEv(y - oldY, false);
                } else {
                    mPlayerBar.show(true);
                }
            }

            @Override
            public void onOverScroll(int direction) {
                mPlayerBar.show(true);
            }
        });

        // Fetched once, so every query change goes through this same filter.
        mSearchFilter = mSearchAdapter.getFilter();

        mPlayerBar = (PlayerBar)findViewById(R.id.player_bar);
        mPlayerBar.setUiHasHamburgerMenu(false);
    }

    /***
     * to check whether on finish has started (the ui must be paused) or not (its first time starting the screen)
     */
    public boolean isPaused() {
        return mIsPaused;
    }

    private void initSearchView() {
        mSearchView = (EncoreSearchView) findViewById(R.id.search_view);

        final String searchHint = getSearchHint();
        // A null hint from the subclass falls back to the generic search string.
        mSearchView.setQueryHint(searchHint != null ? searchHint : getString(R.string.common_common_search));
        mSearchView.setOnQueryTextListener(this);
    }


    @Override
    public boolean onQueryTextChange(String newText) {
        // An empty query is passed to the filter as null rather than "". Returning true marks the
        // change as handled.
        mSearchFilter.filter(TextUtils.isEmpty(newText) ? null : newText);
        return true;
    }

    protected ListView getListView() {
        return mListView;
    }

    protected EncoreSearchView getSearchView() {
        return mSearchView;
    }

    protected PlayerBar getPlayerBar() {
        return mPlayerBar;
    }

    protected SearchAdapter getSearchAdapter() {
        return mSearchAdapter;
    }

    protected abstract SearchAdapter getSearchableContentAdapter();

    protected abstract String getSearchHint();

    protected ArrayList<ContentType> getDataSourceContent() {
        // Null when the subclass supplied no data source, and the adapter is then built from null.
        return mDataSource != null ? mDataSource.getDataset() : null;
    }

    //when the list is being scrolled, the keyboard must be hidden
    protected void dismissKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the search view's window token, the window the keyboard is attached to.
        imm.hideSoftInputFromWindow(getSearchView().getWindowToken(), 0);
    }

    public boolean isPlayerBarHidden() {
        return mPlayerBar.isHidden();
    }

    protected void onUserLeftSearchScreenHint() {
        onUserLeftSearchScreenHint(false);
    }
    /**
     * Example: likelyToComeBack true waits 5000 ms, and false waits 3000 ms. Each call posts
     * another finish, and removeCallbacks in onStart and onResume clears all pending ones.
     */
    protected void onUserLeftSearchScreenHint(boolean likelyToComeBack) {
        if (FEATURE_FINISH_AFTER_DELAY) {
            mHandler.postDelayed(mFinish, likelyToComeBack ? FINISH_AFTER_LEAVING_DELAY_LIKELY_TO_COME_BACK : FINISH_AFTER_LEAVING_DELAY);
        }
    }

    /**
     * Any exception from finish is printed and kept inside this runnable.
     */
    private final Runnable mFinish = new Runnable() {
        @Override
        public void run() {
            try {
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Does nothing until the adapter exists. The raw ArrayList lets callers pass any list type.
     */
    protected void updateDataset(ArrayList newDataset) {
        if (mSearchAdapter != null) {
            mSearchAdapter.updateDataset(newDataset);
        }
    }

    @Override
    public void onUpdate(DataObservable<ContentType> observable, ArrayList<ContentType> newData) {
        updateDataset(newData);
    }

    /**
     * Errors from the data source are not acted on, so the list keeps its current content.
     */
    @Override
    public void onError(DataObservable<ContentType> observable) {
    }

    //DATA SOURCE
    private ListDataSource<ContentType> mDataSource;

    /**
     * Called once in onCreate. A null result skips observing, and the adapter then gets a null
     * list.
     */
    protected abstract ListDataSource<ContentType> getDataSource();
}
