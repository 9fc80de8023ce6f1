/*
 * Shows one library tab's list, fed by a persistable data source, inside the recycler and
 * placeholder setup inherited from ListContentFragment. The data source is fetched once in the
 * constructor through an abstract hook. An observer registered in onStart and removed in onStop
 * pushes new lists into the adapter or switches to the error view. onStart compares the data
 * source's last modification time with the one recorded at the last update to decide whether to
 * apply, re-sort or reload. The empty-view, error-view and toolbar refresh actions all go through
 * forceRefreshContent.
 */
package com.alsatia.encore.ui.fragments.abstracts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alsatia.android.encoreui.data_sources.observers.DataObservable;
import com.alsatia.android.encoreui.data_sources.observers.DataObserver;
import com.alsatia.android.encoreui.views.EncorePlaceholderView;
import com.alsatia.encore.R;
import com.alsatia.encore.core.Encore;
import com.alsatia.encore.core.bus.EventBus;
import com.alsatia.encore.core.bus.events.SelectedTabClicked;
import com.alsatia.encore.core.data_source.LibraryDataManager;
import com.alsatia.encore.storage.dbflow.data_sources.PersistableDataSource;
import com.alsatia.encore.ui.adapters.AbstractRecyclerAdapter;
import com.alsatia.encore.ui.fragments.interfaces.IPagerContentMeta;
import com.alsatia.encore.ui.fragments.interfaces.ITabsContainer;
import com.alsatia.encore.ui.fragments.interfaces.ITopContainerActivity;
import com.alsatia.encore.ui.search.SongSearchActivity;
import com.alsatia.encore.ui.toolbar.interfaces.IToolbarItemClickListener;
import com.alsatia.encore.ui.views.header2actionbar.HeaderFragment;
import com.alsatia.encore.utils.ContentSwitcher;
import com.alsatia.encore.utils.DeviceInfo;
import com.alsatia.encore.utils.Logger;
import com.alsatia.encore.utils.RecyclerHelper;

import java.util.ArrayList;

/**
 * Common ancestor for the fragments that display Library content
 */
public abstract class LibraryContentFragment<ContentType, AdapterType extends AbstractRecyclerAdapter<ContentType,
        ?>> extends ListContentFragment<ContentType, AdapterType> implements IPagerContentMeta,
        IToolbarItemClickListener {

    protected static final boolean COLLECTION_DETAILS_TRANSITIONS = false;

    /**
     * Per instance, so log lines and the setContentScrolls key carry the concrete subclass name
     * rather than this class's name.
     */
    private final String TAG = getClass().getSimpleName();
    /**
     * Sentinel meaning no dataset has been applied yet; onStart treats it as outdated.
     */
    private static final int DATA_SOURCE_NEVER_INIT = -1;


    /**
     * Assigned from getDataSource() while this constructor runs, before any subclass field
     * initialisers, so implementations must not depend on their own instance fields.
     */
    protected final PersistableDataSource<ContentType> mDataSource;
    /**
     * Extra pixels the placeholder was stretched beyond its ideal height; the parallax offset
     * ignores scrolling up to this amount.
     */
    int mPhViewHeightDiff = 0;
    /**
     * Last modification time of the data source whose dataset was applied through updateDataset.
     */
    long mLastDataSourceTime = DATA_SOURCE_NEVER_INIT;

    /**
     * Bridges the data source to the UI; it is attached only between onStart and onStop, so
     * changes made while stopped are caught by the time check in onStart.
     */
    private final DataObserver<ContentType> mDataObserver = new DataObserver<ContentType>() {
        @Override
        public void onUpdate(DataObservable<ContentType> observable, ArrayList<ContentType> newData) {
            updateDataset(newData);
        }

        @Override
        public void onError(DataObservable<ContentType> observable) {
            requestErrorUi();
        }
    };

    final HeaderFragment.OnHeaderScrollChangedListener mOnHeaderScrollChangedListener = new HeaderFragment
            .OnHeaderScrollChangedListener() {
        // Integer maths: with a difference of 100 and scrollY 301, (301 - 100) / 2 gives 100 px.
        // Any scrollY up to 100 gives 0.
        @Override
        public void onHeaderScrollChanged(float tabStripYPos, int maxTabStripYPos, int scrollY, int scrollYDelta) {
            // offset the parallax effect as the placeholder might be showing tall enough for it to be noticeable
            // depending on screen resolution
            mPlaceholderView.setTranslationY(Math.max(0, scrollY - mPhViewHeightDiff) / 2);
        }
    };


    public LibraryContentFragment() {
        mDataSource = getDataSource();
    }


    @Override
    public void onAttach(Activity activity) {
        // Before the view exists, isLoading() is true because no content switcher is set yet, so
        // on a first attach this depends only on the data source being incomplete and this tab
        // being current.
        if (mDataSource != null && !mDataSource.isComplete() && isLoading()) {
            setContentScrollsHelper(false);
        }
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // setup small screen parallax
        int minPhHeight = getResources().getDimensionPixelSize(R.dimen.placeholder_view_min_height);
        // The parent fragment must be a HeaderFragment. Example: screen 800, header 300 gives an
        // ideal height of 500; with a minimum of 600 the placeholder gets 600.
        int idealSize = DeviceInfo.get().getScreenHeight(true) - ((HeaderFragment) getParentFragment()).getHeaderHeight();
        mPlaceholderView.getLayoutParams().height = Math.max(idealSize, minPhHeight);

        // In that example the difference is 100. When the ideal size fits, the field keeps its
        // previous value.
        if (idealSize < minPhHeight) {
            mPhViewHeightDiff = (minPhHeight - idealSize);
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        ((HeaderFragment) getParentFragment()).registerHeaderScrollListener(mOnHeaderScrollChangedListener);
        // The re-sort path below never calls updateDataset itself, so its result reaches the view
        // only through this observer.
        mDataSource.addObserver(mDataObserver);

        // check whether there is an update pending
        if (mDataSource.isInit()) {
            // Refresh when nothing has been applied yet or when the source changed since the last
            // applied dataset.
            if (mLastDataSourceTime == DATA_SOURCE_NEVER_INIT || mLastDataSourceTime != mDataSource.getLastModifiedAt()) {
                Logger.w(TAG, "onStart: our dataset is outdated...updating");

                // Data already in the current sort order is applied directly; otherwise a sort is
                // requested instead.
                if (mDataSource.isDataSetInSyncWithSortOption()) {
                    updateDataset(mDataSource.getDataset());
                } else {
                    mDataSource.sortNow();
                }
            }
        } else if (!mDataSource.isUpdateInProgress()) {
            Logger.w(TAG, "onStart: DS not init nor updating -> forcing refresh");
            // we need to trigger a refresh anyway
            refreshContent();
        }// otherwise it's loading anyway

        // Enables event delivery such as onSelectedTabClicked while started; onStop unregisters it
        // again.
        EventBus.get().register(this);
    }


    @Override
    public void onStop() {
        super.onStop();
        // Mirrors onStart so neither the data source nor the header keeps calling into a stopped
        // fragment.
        mDataSource.deleteObserver(mDataObserver);
        ((HeaderFragment) getParentFragment()).unregisterHeaderScrollListener(mOnHeaderScrollChangedListener);

        EventBus.get().unregister(this);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

	/**
	 * The content switcher is created in onCreateView, so this is only valid once the view exists.
	 */
	protected void forceContentCheck() {
		mContentSwitcher.forceContentCheck();
	}

    @Override
    protected void updateDataset(ArrayList<ContentType> dataset) {
        super.updateDataset(dataset);
        // Recorded after the dataset is shown, so the next onStart sees the source as current
        // unless it changes meanwhile.
        mLastDataSourceTime = mDataSource.getLastModifiedAt();
    }

    @Override
    protected void showContent() {
        super.showContent();
    }

    @Override
    protected void requestErrorUi() {
        super.requestErrorUi();
    }

    // =================================================================================================
    // PROTECTED METHODS
    // =================================================================================================

    @Deprecated
    private void setContentScrollsHelper(boolean contentScrolls) {
        // Only the visible tab may change the header's scrolling, so background tabs do not
        // override it.
        if (isCurrentlyShowingTab()) {
            ((HeaderFragment) getParentFragment()).setContentScrolls(TAG, contentScrolls);
        }
    }

    protected abstract PersistableDataSource<ContentType> getDataSource();
    protected abstract int getContentType();
    protected abstract int getTabPosition();

    protected boolean isCurrentlyShowingTab() {
        // The parent fragment must also implement ITabsContainer.
        return ((ITabsContainer) getParentFragment()).isCurrentTabPosition(getTabPosition());
    }

    protected boolean isPlayerBarHidden() {
        // The hosting activity must implement ITopContainerActivity.
        return ((ITopContainerActivity) getActivity()).getPlayerBar().isHidden();
    }

    //-----------------------------------------------------------------------------------------
    // Overrides

    @Override
    @Nullable
    protected ContentSwitcher.TabVisibilityProvider getTabVisibilityProvider() {
        // The provider checks the tab position each time it is queried, not once when it is
        // created.
        return new ContentSwitcher.TabVisibilityProvider() {

            @Override
            public boolean isActiveTab() {
                // returns true if this fragment's tab is the current one
                return isCurrentlyShowingTab();
            }
        };
    }


    @Override
    protected void onRecyclerViewCreated(RecyclerView view, RecyclerView.LayoutManager layoutManager) { /* NOOP */ }

    @Override
    protected void onPlaceholderViewCreated(EncorePlaceholderView placeholderView) {
        placeholderView.emptyView.setIcon(R.drawable.ic_ph_emptycoll);
        placeholderView.emptyView.setTitle(R.string.fans_collection_empty_collection_title);
        placeholderView.emptyView.setSubtitle(R.string.fans_collection_empty_collection_subtitle);

        placeholderView.errorView.setIcon(R.drawable.ic_ph_tryagain);
        placeholderView.errorView.setTitle(R.string.common_common_error_oops);
        placeholderView.errorView.setSubtitle(R.string.common_common_error_generic_content_subtitle);
    }

    @Override
    protected void refreshContent() {
        // Only requests an update; the new list arrives later through the observer while the
        // fragment is started.
        mDataSource.requestDatasetUpdate();
    }

    @Override
    protected HeaderFragment getHeaderFragment() {
        return (HeaderFragment) getParentFragment();
    }

    /**
     * Meant to be overriden by subclasses that host a Search Feature through
     * the ActionBar
     */
    @Override
    @SuppressWarnings("ucd")
    public void onToolbarItemClick(View clicked) {
        // The search item opens the subclass's search activity. A view whose id is 1 forces a
        // refresh. Other ids are ignored.
        switch (clicked.getId()) {
            case R.id.action_highlight:
                Intent search = new Intent(getActivity(), getSearchActivityClass());
                // outwards animation trigger
                search.putExtra(SongSearchActivity.EXTRA_KEY_OUTWARDS_ANIMATE_TOOLBAR_EXIT, true);
                startActivity(search);
                break;

            case 1:
                // forces a refresh
                forceRefreshContent();
                break;

            default:
                break;
        }
    }

    protected void forceRefreshContent() {
        // The loading view is shown first. The library manager syncs only if initialised, and the
        // refresh runs 500 ms later on the UI handler.
        requestLoadingUi();

        if (LibraryDataManager.isInit()) {
            LibraryDataManager.get().syncChanges(true);
        }

        Encore.get().getUiHandler().postDelayed(new Runnable() {

            @Override
            public void run() {
                refreshContent();
            }
        }, 500);

    }

    @Override
    protected View.OnClickListener getEmptyListClickListener() {
        // Replaces the base behaviour so that tapping the empty view also syncs the library
        // manager before reloading.
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                forceRefreshContent();
            }
        };
    }

    @Override
    protected View.OnClickListener getErrorRetryClickListener() {
        // The error view gets the same forced refresh; the base class also wires this listener to
        // the no-network view.
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                forceRefreshContent();
            }
        };
    }

    // =================================================================================================
    // EVENTS
    // =================================================================================================

    /** Scrolls back to the top when this page's already selected tab is clicked */
    public void onSelectedTabClicked(SelectedTabClicked ev) {
        // Paused fragments ignore the event. The position check then limits scrolling to the tab
        // that was clicked.
        if (isFragmentPaused()) {
            return;
        }

        if (ev.getPosition() == getTabPosition()) {
            RecyclerHelper.scrollToTop(mRecyclerView, true);
        }
    }



    // =================================================================================================
    // ABSTRACT METHODS
    // =================================================================================================

    /** @returns the Activity class that will perform searches on click of the Search item */
    protected abstract Class getSearchActivityClass();

}
