/*
 * Provides the shared base for detail screens that show a square header with a shuffle button
 * above a list of playable items filled from a persistable data source. onCreate builds the
 * adapter and data source. The header and content view callbacks build the views and a
 * ContentSwitcher that chooses between loading, error, empty and list UI. onStart and onStop
 * attach and detach this fragment as data source observer and event bus subscriber. New data
 * arrives through onUpdate, goes into the adapter and then shows content, which is also where a
 * shuffle requested during loading finally runs.
 */
package com.alsatia.encore.ui.fragments.abstracts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alsatia.android.encoreui.anims.AttentionSeekers;
import com.alsatia.android.encoreui.data_sources.ListDataSource;
import com.alsatia.android.encoreui.data_sources.observers.DataObservable;
import com.alsatia.android.encoreui.data_sources.observers.DataObserver;
import com.alsatia.android.encoreui.views.EncoreImageView;
import com.alsatia.android.encoreui.views.EncorePlaceholderView;
import com.alsatia.android.encoreui.views.popups.EncoreMenuItem;
import com.alsatia.android.encoreui.views.popups.EncorePopupMenu;
import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.encore.R;
import com.alsatia.encore.core.Encore;
import com.alsatia.encore.core.bus.EventBus;
import com.alsatia.encore.core.data_source.LibraryDataManager;
import com.alsatia.encore.core.music.player.PlayerManager;
import com.alsatia.encore.storage.dbflow.data_sources.PersistableDataSource;
import com.alsatia.encore.ui.AbstractDetailActivity;
import com.alsatia.encore.ui.adapters.AbstractListAdapter;
import com.alsatia.encore.ui.fragments.interfaces.ITopContainerActivity;
import com.alsatia.encore.ui.search.SongSearchActivity;
import com.alsatia.encore.ui.toolbar.ToolbarItem;
import com.alsatia.encore.ui.toolbar.interfaces.IToolbarConfigProvider;
import com.alsatia.encore.ui.views.EncoreRecyclerView;
import com.alsatia.encore.ui.views.header2actionbar.HeaderFragment;
import com.alsatia.encore.ui.views.progress.EncoreLoadingWheel2;
import com.alsatia.encore.utils.ContentSwitcher;
import com.alsatia.encore.utils.DeviceInfo;
import com.alsatia.encore.utils.Logger;
import com.alsatia.encore.utils.MenuUtils;
import com.alsatia.encore.utils.PlayableAdapterHelper;
import com.alsatia.encore.utils.RecyclerHelper;
import com.alsatia.encore.utils.ToolbarHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractDetailFragment<AdapterType extends AbstractListAdapter<PlayablePojo, ?>> extends
        HeaderFragment implements IToolbarConfigProvider, DataObserver<PlayablePojo> {

    // ============================
    // CLASS MEMBERS
    // ============================

    private final String TAG = getClass().getSimpleName();

    protected static final long FADE_IN_HEADER_SUBTITLE_DURATION = 500;
    private static final boolean HEADER_SENSOR_PARALLAX = false;

    // =================================================
    // MEMBERS
    // =================================================

    EncorePlaceholderView mPlaceholderView;
    // header
    private EncoreLoadingWheel2 mHeaderBtn;

    // dataset
    private AdapterType mAdapter;
    /**
     * Switches between the placeholder (loading, empty, error) and the list, judging emptiness
     * from the adapter's content item count; its loading state is what isLoading reports, so it
     * gates both onStart's catch-up and the shuffle.
     */
    private ContentSwitcher mContentSwitcher;
    /**
     * Handler from Encore used for every timed step here: the 400 ms initial query in onStart, the
     * 500 ms query after the loading UI and the 500 ms pending shuffle.
     */
    private Handler mThreadedHandler;

    // lifecycle helpers
    private boolean mIsPaused = true;

    // other
    private PersistableDataSource<PlayablePojo> mDataSource;
    /**
     * Created in onViewCreated once the recycler and adapter exist, then driven through onUiStart,
     * onUiStop and onUiDestroy by the matching lifecycle callbacks.
     */
    private PlayableAdapterHelper mPlayableAdapterHelper;
    private ToolbarHelper mToolbarHelper;

    // contents
    protected EncoreRecyclerView mRecyclerView;
    /**
     * Set to the screen width in onCreateHeaderView, so it stays 0 until the header view is built.
     */
    private int mHeaderSizePx = 0;
    protected EncoreImageView mHeaderBgView;

    // shuffle
    private boolean mShufflePending = false;

    // =================================================
    // METHODS
    // =================================================

    // ========================================================
    // ========================================================
    // ================== Android Lifecycle ===================
    // ========================================================
    // ========================================================

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // These header settings are applied in onAttach, which runs before any of the view
        // callbacks below; the top scroll margin is the toolbar height dimension.
        setHeaderBackgroundScrollMode(1);
        setHeaderTitleScrollMode(1);
        setHeaderTitleParallaxFactor(15f);
        setTopScrollMargin(activity.getResources().getDimensionPixelSize(R.dimen.toolbar_height));
        registerHeaderScrollListener(mOnHeaderScrollListener);
    }

    /**
     * Fades the header out as it scrolls, fades the toolbar title in by the complementary amount
     * and forwards each scroll delta to the player bar; the host must be an AbstractDetailActivity
     * or the cast throws.
     */
    private final OnHeaderScrollChangedListener mOnHeaderScrollListener = new OnHeaderScrollChangedListener() {
        @Override
        public void onHeaderScrollChanged(final float progress, final int height, final int scroll, final int deltaY) {
            // The header fades 1.3 times faster than progress: progress 0 gives alpha 1, progress
            // 0.5 gives 0.35 with the title at 0.65, and from about 0.77 on the header is fully
            // faded and the title fully shown.
            float alpha = 1-1.3f*progress;
            getHeaderHeaderView().setAlpha(alpha);

            // mToolbarHelper is only assigned in onActivityCreated, hence the null check.
            if (mToolbarHelper != null) {
                mToolbarHelper.updateTitleAlpha(1 - alpha);
            }

            ((AbstractDetailActivity) getActivity()).getPlayerBar().handleScrollEv(deltaY, false);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mThreadedHandler = Encore.get().getThreadedHandler();
        // The null checks keep an adapter and data source this instance already holds if onCreate
        // runs again, so onDestroy stops the one data source created here.
        if (mAdapter == null) {
            mAdapter = onCreateAdapter();
        }

        if (mDataSource == null) {
            initDataSource();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host activity must implement ITopContainerActivity. The menu is styled before its
        // options are filled, the click listener set here routes the refresh and highlight ids,
        // and the highlighted option starts hidden.
        mToolbarHelper = ((ITopContainerActivity) getActivity()).getToolbarHelper();
        onStyleToolbarMenu(mToolbarHelper.getOptionsMenu());
        refreshToolbarMenuItemsList();
        mToolbarHelper.setOnToolbarItemClickListener(getToolbarItemClickListener());
        mToolbarHelper.setHighlightedOptionVisibility(false, false);
        mToolbarHelper.updateTitle(getTitleString());
    }

    protected void onStyleToolbarMenu(EncorePopupMenu menu) {
        // subclasses can add customized menu items here
    }

    /**
     * Pushes the current options list and highlighted item to the toolbar; call it again whenever
     * getOptionsItems or getHighlightedToolbarItem would return something different.
     */
    protected void refreshToolbarMenuItemsList() {
        mToolbarHelper.updateMenuOptions(getOptionsItems());
        mToolbarHelper.updateHighlightedOption(getHighlightedToolbarItem());
    }

    protected void notifyMenuOptionsChanged() {
        mToolbarHelper.notifyMenuOptionsChanged();
    }

    /**
     * Reached for any toolbar click whose id is neither the refresh id nor R.id.action_highlight,
     * so a subclass that adds its own menu items must override this or the click throws.
     */
    protected void onOptionClick(View v) {
        throw new UnsupportedOperationException("onOptionClick must be implemented to handle fragment specific option clicks");
    }

    private void initDataSource() {
        mDataSource = onCreateDataSource();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = super.onCreateView(inflater, container, savedInstanceState);

        return rootView;
    }

    // ================================================
    // ================== Header ======================
    // ================================================

    @Override
    public View onCreateHeaderView(LayoutInflater inflater, ViewGroup container) {
    	/* set-up header */
        final FrameLayout header = (FrameLayout) inflater.inflate(getHeaderLayoutId(), container, false);
        // The header layout must hold an EncoreImageView with android.R.id.background; this view
        // is also what posts the delayed shuffle playback.
        mHeaderBgView = (EncoreImageView) header.findViewById(android.R.id.background);

        // header size
        mHeaderSizePx = DeviceInfo.get().getScreenWidth();

        // Header height equals screen width, making it square, e.g. 1080 px tall on a 1080 px wide
        // screen.
        header.getLayoutParams().height = mHeaderSizePx;
        // Only -1 opts out of the shuffle button; any other value looks up R.id.header_icon and
        // wires the shuffle touch listener to it.
        if (getHeaderButtonId() != -1) {
            mHeaderBtn = (EncoreLoadingWheel2) header.findViewById(R.id.header_icon);
            mHeaderBtn.setOnTouchListener(mOnShuffleBtnTouchListener);
        }

        return header;
    }

    // ================================================
    // ================== Content =====================
    // ================================================

    @SuppressWarnings("ConstantConditions")
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {

        // get root
        final ViewGroup root = (ViewGroup) inflater.inflate(getContentLayoutId(), container, false);
        // Content height is the screen height minus the top margin, e.g. a 1920 px height and a
        // 168 px margin give 1752 px.
        root.getLayoutParams().height = DeviceInfo.get().getScreenHeight(true) - getTopMargin();

        // The placeholder must be found before the ContentSwitcher is built, since it is passed in
        // as an argument.
        initContentView(root);
        initPlaceholderView(root);

        // init content switcher
        mContentSwitcher = new ContentSwitcher(TAG, this, mPlaceholderView, root.findViewById(getContentViewId()), new ContentSwitcher.ContentInfoProvider() {
            @Override
            public int getContentItemCount() {
                // Reports 0 when there is no adapter.
                return mAdapter != null ? mAdapter.getContentItemCount() : 0;
            }
        }, null);
        mContentSwitcher.bindPhWithHeader(getHeaderHeight());
        mContentSwitcher.setAnimateTransitions(true);

        return root;
    }

    protected void initContentView(View root) {
        // The content layout must hold a view with R.id.recycler_view; the adapter from onCreate
        // is attached here, before any data arrives.
        mRecyclerView = (EncoreRecyclerView) root.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(RecyclerHelper.getDefaultItemAnimator());
        mRecyclerView.enableHeaderControl(TAG, this, false);
        mRecyclerView.enablePlayerBarControl(((ITopContainerActivity) getActivity()).getPlayerBar());
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initPlaceholderView(final ViewGroup root) {
        mPlaceholderView = (EncorePlaceholderView) root.findViewById(R.id.placeholder_view);
        // The empty and error placeholders get fixed icons and texts; only the empty title comes
        // from the subclass.
        mPlaceholderView.emptyView.setIcon(R.drawable.ic_ph_emptycoll);
        mPlaceholderView.emptyView.setTitle(getEmptyTitleString());
        mPlaceholderView.emptyView.setSubtitle("");
        mPlaceholderView.errorView.setIcon(R.drawable.ic_ph_tryagain);
        mPlaceholderView.errorView.setTitle(R.string.common_common_error_oops);
        mPlaceholderView.errorView.setSubtitle(R.string.common_common_error_generic_content_subtitle);

        // listen for clicks to request updated content
        mPlaceholderView.emptyView.setOnClickListener(mRefreshContentListener);
        // Tapping the empty or error view runs the same full refresh as the toolbar refresh item.
        mPlaceholderView.errorView.setOnClickListener(mRefreshContentListener);

        // no network placeholder also retries on click
        mPlaceholderView.noNetworkView.setOnClickListener(mRefreshContentListener);
    }

    private final View.OnClickListener mRefreshContentListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            forceRefreshContent();
        }
    };

    /**
     * Asks the library manager to sync with true, then shows the loading UI and queries the data
     * source 500 ms later; the new rows come back through onUpdate.
     */
    private void forceRefreshContent() {
        // force a sync of library changes
        LibraryDataManager.get().syncChanges(true);

        // query db for the most recent data
        refreshContentWithLoading();
    }

    // ========================================================
    // ========================================================
    // ========== Android Lifecycle - cont.'d =================
    // ========================================================
    // ========================================================

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // mRecyclerView and mAdapter are both set by now, from onCreateContentView and onCreate.
        mPlayableAdapterHelper = new PlayableAdapterHelper(mRecyclerView, mAdapter);
    }

    @Override
    public void onStart() {
        // if datasource is init -> push its last dataset to the UI
        //	else let's try to query it
        mPlayableAdapterHelper.onUiStart();
        // The observer is added before the checks below, so a sortNow or a requested update can
        // report back through onUpdate or onError.
        mDataSource.addObserver(this);

        // Three cases. An initialised source while the UI still shows loading means the adapter
        // has not received data: the dataset is pushed straight in when its sort matches the
        // current option, and re-sorted otherwise. An initialised source with content shown needs
        // nothing. An uninitialised source that is not already updating gets queried 400 ms later
        // without the loading UI.
        if (mDataSource.isInit()) {
            if (isLoading()) {
                Logger.w(TAG, "onStart: our dataset is outdated...updating");

                if (mDataSource.isDataSetInSyncWithSortOption())
                    updateDataset(mDataSource.getDataset());
                else
                    mDataSource.sortNow();
            }
        } else if (!mDataSource.isUpdateInProgress()) {
            Logger.d(TAG, "onStart: DS not init nor updating -> requesting content");
            // request content without showing the loading ui
            mThreadedHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshContent();
                }
            }, 400);
        }

        // Registered on the event bus only while started; onStop unregisters it.
        EventBus.get().register(this);
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // mIsPaused starts true, so isPaused reports true until the first onResume.
        mIsPaused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsPaused = true;
    }

    @Override
    public void onStop() {
        mPlayableAdapterHelper.onUiStop();
        // Once the observer is detached, updates while stopped are not delivered; onStart catches
        // up from the data source instead.
        mDataSource.deleteObserver(this);
        EventBus.get().unregister(this);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        mPlayableAdapterHelper.onUiDestroy();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Stops the data source created in onCreate.
        mDataSource.stopAndDestroy();
        super.onDestroy();
    }

    @Override
    public void onUpdate(DataObservable<PlayablePojo> observable, ArrayList<PlayablePojo> newData) {
        updateDataset(newData);
    }

    @Override
    public void onError(DataObservable<PlayablePojo> observable) {
        // A failed update swaps to the error placeholder, whose tap retries through
        // forceRefreshContent.
        mContentSwitcher.requestErrorUi();
    }


    protected void forceContentCheck() {
        mContentSwitcher.forceContentCheck();
    }

    protected void requestLoadingUi() {
        mContentSwitcher.requestLoadingUi();
    }

    protected void requestErrorUi() {
        mContentSwitcher.requestErrorUi();
    }

    protected void showContent() {
        // Only this method triggers a pending shuffle; updateDataset shows content through it.
        // The shuffle runs only if content was actually shown, after 500 ms, and
        // then clears the pending flag.
        final boolean shownContent = mContentSwitcher.showContent();

        if (shownContent && mShufflePending) {
            // run the pending shuffle after a slight delay
            mThreadedHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Content may be shown twice before this runs; the first run clears the flag.
                    if (mShufflePending) {
                        requestShufflePlay(true);
                    }
                }
            }, 500);
        }
    }

    protected void updateDataset(ArrayList<PlayablePojo> dataset) {
        updateDataset(dataset, true);
    }

    /**
     * Passing false leaves the loading or placeholder UI in place; the caller must then call
     * showContent itself, which is also what runs a pending shuffle.
     */
    protected void updateDataset(ArrayList<PlayablePojo> dataset, boolean autoDismissLoading) {
        mAdapter.updateDataset(dataset);
        if (autoDismissLoading) {
            showContent();
        }
    }

    // =================================================
    // ========== IToolbarConfigProvider ===============
    // =================================================

    @Override
    public List<EncoreMenuItem> getOptionsItems() {
        // Holds only the refresh item; a subclass overriding this decides whether to keep it.
        final ArrayList<EncoreMenuItem> globalOptions = new ArrayList<>(1);
        globalOptions.add(MenuUtils.getRefreshItem());
        return globalOptions;
    }

    @Nullable
    @Override
    public ToolbarItem getHighlightedToolbarItem() {
        return ToolbarHelper.createToolbarItemHelper(0);
    }

    @Nullable
    @Override
    public View.OnClickListener getToolbarItemClickListener() {
        // A new listener is built on each call. The highlight item passes the adapter's current
        // items to SongSearchActivity, so the search covers only what is listed now.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int id = v.getId();
                switch (id) {
                    // refresh item
                    case 1:
                        forceRefreshContent();
                        break;

                    case R.id.action_highlight:
                        // highlighted item opens song search limited to the tracks in the current list
                        final Intent searchIntent = new Intent(getActivity(), SongSearchActivity.class);
                        searchIntent.putExtra(SongSearchActivity.EXTRA_KEY_PLAYABLES_ARRAY, mAdapter.getItems());
                        searchIntent.putExtra(SongSearchActivity.EXTRA_KEY_OUTWARDS_ANIMATE_TOOLBAR_EXIT, false);
                        startActivity(searchIntent);
                        break;

                    default:
                        onOptionClick(v);
                        break;
                }
            }
        };
    }

    @Override
    public boolean requiresSearchMode() {
        return false;
    }

    // =================================================
    // ========== Class Methods ========================
    // =================================================

    protected ToolbarHelper getToolbarHelper() {
        return mToolbarHelper;
    }

    protected EncoreRecyclerView getRecyclerView() {
        return mRecyclerView;
    }


    protected AdapterType getContentAdapter() {
        return mAdapter;
    }

    /**
     * Valid from onCreate on, once the adapter exists.
     */
    protected int getContentItemCount() {
        return mAdapter.getContentItemCount();
    }

    protected ListDataSource<PlayablePojo> getDataSource() {
        return mDataSource;
    }

    /**
     * True while the ContentSwitcher shows loading; this keeps shuffle requests pending and makes
     * onStart push the dataset.
     */
    protected boolean isLoading() {
        return mContentSwitcher.isLoading();
    }

    protected boolean isPaused() {
        return mIsPaused;
    }

    /**
     * Needs the host to be an AbstractDetailActivity.
     */
    protected boolean isPlayerHidden() {
        return ((AbstractDetailActivity) getActivity()).getPlayerBar().isHidden();
    }

    protected int getHeaderSizePx() {
        return mHeaderSizePx;
    }

    // =================================================
    // =========== Lifecycle Helpers ===================
    // =================================================

    protected void refreshContent() {
        // Requests an update without changing the UI; the result comes through onUpdate or
        // onError, but only while observing between onStart and onStop.
        mDataSource.requestDatasetUpdate();
    }

    protected void refreshContentWithLoading() {
        // The loading UI appears at once and the query follows 500 ms later; showContent, reached
        // through onUpdate, then dismisses the loading UI.
        mContentSwitcher.requestLoadingUi();
        mThreadedHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshContent();
            }
        }, 500);
    }

    // =================================================
    // =========== Abstracts ===========================
    // =================================================

    protected abstract int getHeaderLayoutId();

    /**
     * Return -1 for a header without the shuffle button.
     */
    protected abstract int getHeaderButtonId();

    protected abstract int getContentLayoutId();

    /**
     * Id of the view the ContentSwitcher swaps with the placeholder; defaults to the recycler
     * view.
     */
    protected int getContentViewId() {
        return R.id.recycler_view;
    }

    protected abstract String getTitleString();

    protected abstract String getEmptyTitleString();

    /**
     * Called from onCreate only while no adapter exists, before any view is built.
     */
    protected abstract AdapterType onCreateAdapter();

    /**
     * Called from onCreate only while no data source exists; the returned source is stopped in
     * onDestroy.
     */
    protected abstract PersistableDataSource<PlayablePojo> onCreateDataSource();

    // =================================================
    // ========== Shuffle ==============================
    // =================================================
    protected final View.OnTouchListener mOnShuffleBtnTouchListener = new View.OnTouchListener() {
        // Consuming ACTION_DOWN is what lets the view receive the later ACTION_UP. Down gives
        // touch feedback on the button background, and up requests a shuffle with false, leaving
        // any pending flag as it is. Other actions are not consumed.
        @Override
        public boolean onTouch(final View v, final MotionEvent event) {
            boolean handled = false;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    handled = true;
                    // touchFb
                    AttentionSeekers.touchFeedback(mHeaderBtn.getBackgroundLayout());
                    break;

                case MotionEvent.ACTION_UP:
                    handled = true;
                    requestShufflePlay(false);
                    break;

                default:
                    break;
            }

            return handled;
        }
    };

    /*
     * Hook to allow subclasses to do something on shuffle
     */
    protected void onShufflePlay() {
        // no-op
    }

    /**
     * Shuffle plays the current dataset if the data source is init and not loading, otherwise marks the
     * shuffle as pending. It also hooks with {@link #onShufflePlay()} to allow subclasses to execute
     * something before the shuffle goes active.
     * @param resetShufflePending pass true when the shuffle request was pending,
     *                            eg. when the UI was showing loading.
     */
    public void requestShufflePlay(boolean resetShufflePending) {
        // The wheel shows loading at once, whether the shuffle runs now or stays pending.
        mHeaderBtn.setLoadingState(EncoreLoadingWheel2.LoadingState.LOADING);
        // Worked trace: a tap while loading sets the pending flag. When data arrives, onUpdate
        // reaches showContent, which 500 ms later calls this with true and now passes this check.
        // The hook runs, playback starts 450 ms after that, and the flag clears.
        if (mDataSource.isInit() && !isLoading()) {
            onShufflePlay();
            // Playback is posted on the header background view 450 ms after the hook and reads the
            // data source's dataset at that moment; the wheel then finishes with a 200 argument.
            mHeaderBgView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    PlayerManager.get().setPlayablesAndShufflePlay(mDataSource.getDataset());
                    mHeaderBtn.setLoadingState(EncoreLoadingWheel2.LoadingState.LOADING_FINISHED, 200);
                }
            }, 450);

            // A direct tap passes false and so leaves the flag as it was.
            if (resetShufflePending) {
                mShufflePending = false;
            }
        } else {
            mShufflePending = true;
        }
    }


}
