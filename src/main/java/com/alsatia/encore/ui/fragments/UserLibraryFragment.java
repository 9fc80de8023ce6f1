/*
 * Shows the user's music library as a pager of tabs under a collapsing, parallax header, with a
 * shuffle-all button, a library-sync toggle in the toolbar options and library totals in the
 * header subtitle. onAttach sets up header scrolling. onCreateView relies on the base class having
 * built the header and pager through onCreateHeaderView and onCreateContentView, and then binds a
 * UserLibraryPagerAdapter to them. Between onStart and onStop the fragment observes
 * LibraryDataManager for totals and listens on the EventBus for sync events. Header scroll
 * progress and tab selection both go through updateToolbarTitle, which swaps the toolbar between
 * the fragment title and the current tab's title. Sync toggles change the UI first and commit to
 * SyncManager 1200 ms later.
 */
package com.alsatia.encore.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alsatia.android.encoreui.anims.AnimHelper;
import com.alsatia.android.encoreui.anims.AttentionSeekers;
import com.alsatia.android.encoreui.utils.ConversionUtils;
import com.alsatia.android.encoreui.views.EncoreImageView;
import com.alsatia.android.encoreui.views.popups.EncoreMenuItem;
import com.alsatia.android.encoreui.views.popups.EncorePopupMenu;
import com.alsatia.android.encoreui.views.text.EncoreTextView;
import com.alsatia.android.sdk.rest.pojo.library.OverviewTotalsPojo;
import com.alsatia.encore.R;
import com.alsatia.encore.core.Encore;
import com.alsatia.encore.core.bus.EventBus;
import com.alsatia.encore.core.bus.events.SyncProcessingEv;
import com.alsatia.encore.core.bus.events.TitleUpdateEv;
import com.alsatia.encore.core.data_source.LibraryDataManager;
import com.alsatia.encore.core.data_source.SyncManager;
import com.alsatia.encore.core.data_source.user_library.SongsDataSource;
import com.alsatia.encore.core.music.player.PlayerManager;
import com.alsatia.encore.ui.MainActivity;
import com.alsatia.encore.ui.adapters.view_pagers.UserLibraryPagerAdapter;
import com.alsatia.encore.ui.fragments.abstracts.GlobalUiHeaderFragment;
import com.alsatia.encore.ui.fragments.abstracts.LibraryContentFragment;
import com.alsatia.encore.ui.fragments.interfaces.ITabsContainer;
import com.alsatia.encore.ui.fragments.interfaces.ITopContainerActivity;
import com.alsatia.encore.ui.options.EncoreMenuAdapter;
import com.alsatia.encore.ui.options.SyncMenuItem;
import com.alsatia.encore.ui.toolbar.ToolbarItem;
import com.alsatia.encore.ui.views.PlayerBar;
import com.alsatia.encore.ui.views.SlidingTabsHeader;
import com.alsatia.encore.ui.views.header2actionbar.HeaderFragment;
import com.alsatia.encore.ui.views.parallax.EncoreParallaxImageView;
import com.alsatia.encore.ui.views.progress.EncoreLoadingWheel2;
import com.alsatia.encore.utils.AppUtils;
import com.alsatia.encore.utils.DeviceInfo;
import com.alsatia.encore.utils.FabricHelper;
import com.alsatia.encore.utils.FeatureUtils;
import com.alsatia.encore.utils.Logger;
import com.alsatia.encore.utils.MenuUtils;
import com.alsatia.encore.utils.ToolbarHelper;
import com.alsatia.encore.utils.ToolbarMenuHelper;
import com.alsatia.encore.utils.pager.PagerLazyLoader;
import com.alsatia.encore.utils.picasso.EncorePicasso;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.jetbrains.annotations.NotNull;

public class UserLibraryFragment extends GlobalUiHeaderFragment implements Observer, ITabsContainer {

    /**
     * Also used as the prefix of the default-tab argument key and as the Picasso tag for header
     * prefetches.
     */
    public static final String TAG = "UserLibraryFragment";

    private static final float LIBRARY_HEADERS_PARALLAX_FACTOR = 2.2f;

    /**
     * Argument key for the index of the tab to open first. onCreate reads it, and onCreateView
     * applies it only on a fresh adapter, when it is nonzero and below the page count.
     */
    public static String EXTRA_KEY_DEFAULT_TAB = TAG + ".extra_default_tab";

    /**
     * Every header warm-up request carries this tag, so onDestroyView can cancel them all with one
     * call.
     */
    private static final String LIBRARY_PICASSO_TAG = TAG;
    private static final boolean HEADER_PARALLAX = false;
    /**
     * When true, onViewCreated wraps the pager and adapter in a PagerLazyLoader; when false the
     * field stays null.
     */
    private static final boolean LAZY_LOAD_TABS = true;

    /**
     * Set to the screen width in onCreateHeaderView and returned by getHeaderHeight; it is 0 until
     * the header view exists.
     */
    private int mOriginalHeaderHeight = 0;
    /**
     * Written only by onPageSelected; read by getCurrentContentFragment and isCurrentTabPosition.
     */
    private int mCurrentTab = 0;
    private int mDefaultTab = 0;

    /**
     * Local copy of the sync state. The delayed runnable in switchLibrarySyncStateHelper compares
     * it with the state it captured, so it can drop a commit that a later toggle has replaced.
     */
    SyncManager.SyncState mLibrarySyncState;
    private OverviewTotalsPojo mLibraryTotals = new OverviewTotalsPojo();
    /**
     * Latch that turns true the first time a totals object reports isInit() and never turns false
     * again; subtitles built from the totals are written only after it is set.
     */
    private boolean mLibraryTotalsInit = false;

    /**
     * True while the toolbar shows the fragment title and false while it shows the current tab's
     * page title. updateToolbarTitle uses it to post only when the wanted title changes.
     */
    private boolean mIsToolbarTitle = true;
    /**
     * Set when shuffle-all is requested before the songs data source is loaded; isShufflePending
     * exposes it so the request can be replayed later.
     */
    private boolean mShufflePending = false;

    //views
    private ImageView mSyncedIcon;
    private EncoreTextView mHeaderSubtitle;
    private RelativeLayout mHeaderHeader;
    private PlayerBar mPlayerBar;
    private EncoreImageView mHeroImage;
    /**
     * Recreated on each getOptionsItems call and null before the first one, which
     * setSyncToggleEnabledHelper checks for.
     */
    private SyncMenuItem mLibrarySyncToggleItem;

    private ViewPager mViewPager;
    private SlidingTabsHeader mTabsHeader;
    private UserLibraryPagerAdapter mUserLibraryAdapter;
    private PagerLazyLoader mPagerLazyLoader;
    private EncoreLoadingWheel2 mShuffleBtn;

    //threads
    private Handler mThreadedHandler;

    /**
     * Sets no arguments, so mDefaultTab stays 0 and the pager opens on its first tab.
     */
    public static UserLibraryFragment newInstance() {
        UserLibraryFragment frag = new UserLibraryFragment();
        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        setHeaderBackgroundScrollMode(1);
        setHeaderTitleScrollMode(1);

        setHeaderTitleParallaxFactor(6.0f);
        // The header background moves by LIBRARY_HEADERS_PARALLAX_FACTOR (2.2) and the title by
        // 6.0.
        setHeaderBackgroundParallaxFactor(LIBRARY_HEADERS_PARALLAX_FACTOR);
        Resources resources = activity.getResources();
        int tabsStripHeight = resources.getDimensionPixelSize(R.dimen.tabs_height);
        int toolbarHeight = resources.getDimensionPixelSize(R.dimen.toolbar_height);
        // The scroll stops below the toolbar plus the tab strip. For example, a 56 px toolbar and
        // a 48 px strip give a top margin of 104 px.
        setTopScrollMargin(tabsStripHeight + toolbarHeight);

        // Header scroll progress is sent to mOnHeaderScrollListener, which fades the header, flips
        // the toolbar title and forwards the delta to the player bar.
        registerHeaderScrollListener(mOnHeaderScrollListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            mDefaultTab = args.getInt(EXTRA_KEY_DEFAULT_TAB, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View superView;
        // With no container there is nothing to attach the view to, so no view is built and the
        // pager setup below is skipped.
        if (container == null) {
            //no container: the fragment is being destroyed, so no view is needed
            Logger.d(TAG, "onCreateView returned null because container is null");
            return null;
        } else {
            superView = super.onCreateView(inflater, container, savedInstanceState);
        }

        // Saved pager state is used only when the adapter field outlived the previous view,
        // meaning this instance was kept while its view was rebuilt. Otherwise savedInstanceState
        // is ignored and a new adapter is built.
        boolean adapterAlive = mUserLibraryAdapter != null;
        Bundle viewPagerBundle = null;
        if (adapterAlive) {
            viewPagerBundle = savedInstanceState;
        }

        if (viewPagerBundle != null) {
            mViewPager.setAdapter(mUserLibraryAdapter);
            mTabsHeader.bindViewPager(mViewPager);
            mTabsHeader.getSlidingTabStrip().setOnPageChangeListener(mOnTabChangeListener);
            // Restores the pager's own state first and then the saved tab index. If the index key
            // is missing, the default of -1 leaves the current item alone.
            mViewPager.onRestoreInstanceState(viewPagerBundle.getParcelable("key_pager_state"));
            int selectedTab = viewPagerBundle.getInt("key_selected_tab", -1);
            if (selectedTab >= 0) {
                mViewPager.setCurrentItem(selectedTab);
            }
            // Called directly so the header title, subtitle and hero image match the restored page
            // even if no page-change callback arrives.
            mOnTabChangeListener.onPageSelected(mViewPager.getCurrentItem());
        } else {
            // The child fragment manager makes the tab fragments children of this fragment, which
            // is where onActivityResult looks for them.
            mUserLibraryAdapter = new UserLibraryPagerAdapter(getActivity(), getChildFragmentManager());
            mViewPager.setAdapter(mUserLibraryAdapter);
            mTabsHeader.bindViewPager(mViewPager);

            mTabsHeader.getSlidingTabStrip().setOnPageChangeListener(mOnTabChangeListener);
            mOnTabChangeListener.onPageSelected(mViewPager.getCurrentItem());

            //jump to the requested default tab
            if (mDefaultTab != 0 && mDefaultTab < mUserLibraryAdapter.getCount()) {
                mViewPager.setCurrentItem(mDefaultTab, false);
            }
        }

        return superView;
    }

    @Override
    public View onCreateHeaderView(LayoutInflater inflater, ViewGroup container) {
        mTabsHeader = (SlidingTabsHeader) inflater.inflate(R.layout.view_library_header, container, false);
        mHeaderHeader = mTabsHeader.getHeaderLayout();
        mSyncedIcon = (ImageView) mTabsHeader.findViewById(R.id.synced_icon);
        mHeaderSubtitle = mTabsHeader.getHeaderSubTitle();
        mHeroImage = mTabsHeader.getHeroImageView();

        //make it a square
        mOriginalHeaderHeight = DeviceInfo.get().getScreenWidth();
        mTabsHeader.getLayoutParams().height = mOriginalHeaderHeight;

        // The hero image animation and warmUpHeadersCache are gated by the same feature check.
        if (FeatureUtils.enableFeatureOnDevice(1)) {
            mTabsHeader.setHeroImageAnimation(SongsFragment.getHeaderImgResIds(), true);
        }

        mShuffleBtn = mTabsHeader.getHeaderIconBtn();
        // Returning true on ACTION_DOWN is what makes Android deliver the matching ACTION_UP to
        // this listener. Any other action returns false.
        mShuffleBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean consumed = false;
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        consumed = true;
                        //manual touch feedback on the button background
                        AttentionSeekers.touchFeedback(UserLibraryFragment.this.mShuffleBtn.getBackgroundLayout());
                        break;
                    case MotionEvent.ACTION_UP:
                        consumed = true;
                        // Passes false, so a pending flag set by an earlier request is not cleared
                        // from here.
                        requestShuffleAll(false);
                        break;
                }
                return consumed;
            }
        });

        return mTabsHeader;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        mViewPager = (ViewPager) inflater.inflate(R.layout.fragment_pager, container, false);

        // The pager fills the screen height reported by DeviceInfo minus the base class's top
        // margin.
        mViewPager.getLayoutParams().height = DeviceInfo.get().getScreenHeight(true) - getTopMargin();

        return mViewPager;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Applies the sync state as it is at view creation without animation, so the synced icon
        // and the subtitle offset start in place.
        mLibrarySyncState = SyncManager.getInstance().getLibrarySyncState();
        mThreadedHandler = Encore.get().getThreadedHandler();

        updateUiSyncState(mLibrarySyncState, false);

        //create the lazy loader ONLY if the global const is set to true
        mPagerLazyLoader = LAZY_LOAD_TABS ?
                new PagerLazyLoader(mViewPager, mUserLibraryAdapter, new PagerLazyLoader.LazyLoadConfig(1, 500L)) :
                null;

        // The hosting activity must implement ITopContainerActivity, or this cast throws.
        mPlayerBar = ((ITopContainerActivity) getActivity()).getPlayerBar();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Pushes the current totals at once and then observes for changes; it is skipped while
        // LibraryDataManager is not initialised. onStop removes the observer under the same check.
        if (LibraryDataManager.isInit()) {
            LibraryDataManager ldm = LibraryDataManager.get();
            updateLibraryTotals(ldm.getLibraryTotals());
            ldm.addObserver(this);
        }

        // Needed for onSyncProcessChange to receive events; onStop unregisters it.
        EventBus.get().register(this);

        boolean fullyCollapsed = isHeaderFullyClosed();
        // Forced, so the toolbar title matches the header's collapse state whatever
        // mIsToolbarTitle held before.
        updateToolbarTitle(true, fullyCollapsed, false);

        boolean headerFullyOpen = isHeaderFullyOpen();
        warmUpHeadersCache(headerFullyOpen);

        // The player bar is slid in after 800 ms only when the header starts fully open.
        if (headerFullyOpen) {
            //animate player bar entrance
            mPlayerBar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPlayerBar.show(true);
                }
            }, 800);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();

        if (LibraryDataManager.isInit()) {
            LibraryDataManager.get().deleteObserver(this);
        }
        EventBus.get().unregister(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mViewPager != null) {
            // These keys must match the ones onCreateView reads back when the adapter survives.
            outState.putParcelable("key_pager_state", mViewPager.onSaveInstanceState());
            outState.putInt("key_selected_tab", mViewPager.getCurrentItem());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels any header prefetch still running, using the shared tag.
        EncorePicasso.get().cancelTag(LIBRARY_PICASSO_TAG);
    }

    @Override
    public String getToolbarTitle(Context ctx) {
        return ctx.getString(R.string.fans_collection_collection);
    }

    /**
     * Moves the subtitle 26 dp right to make room for the synced icon (52 px at density 2.0). When
     * animated, UNSYNCED fades the icon out over 200 ms and slides the subtitle back after 170 ms,
     * while SYNCED slides the subtitle first and fades the icon in 170 ms later. Any other state
     * leaves the views alone.
     */
    public void updateUiSyncState(SyncManager.SyncState state, boolean animate) {
        int subtitleOffset = ConversionUtils.convertDpToPx(26, getActivity());
        switch (state) {
            case UNSYNCED:
                if (animate) {
                    AnimHelper.fadeToState(mSyncedIcon, 0, 200, View.GONE);
                    mHeaderSubtitle.animate().setStartDelay(170).setDuration(200).translationX(0);
                } else {
                    mSyncedIcon.setVisibility(View.GONE);
                    mHeaderSubtitle.setTranslationX(0);
                }
                break;
            case SYNCED:
                if (animate) {
                    mHeaderSubtitle.animate().setDuration(200).translationX(subtitleOffset);
                    mSyncedIcon.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AnimHelper.fadeToState(mSyncedIcon, 1, 200, View.VISIBLE);
                        }
                    }, 170);
                } else {
                    mSyncedIcon.setVisibility(View.VISIBLE);
                    mHeaderSubtitle.setTranslationX(subtitleOffset);
                }
                break;
        }

    }

    @Override
    protected void onHeaderOpened() {
        super.onHeaderOpened();
        // Not forced, so a title event is posted only if the toolbar was showing the tab title.
        updateToolbarTitle(false, false, false);
        warmUpHeadersCache(true);
    }

    @Override
    protected void onHeaderClosed() {
        super.onHeaderClosed();
        // Not forced, so a title event is posted only if the toolbar was showing the fragment
        // title.
        updateToolbarTitle(false, true, false);
        warmUpHeadersCache(false);
    }

    @Override
    public String getTagText() {
        return TAG;
    }

    /**
     * Posts a TitleUpdateEv when forced, or when the wanted title differs from mIsToolbarTitle.
     * For example, with the flag true and headerClosed true it posts the current tab's page title
     * and sets the flag false; later closed calls post nothing until the header reopens.
     */
    private void updateToolbarTitle(boolean forceUpdate, boolean headerClosed, boolean animate) {

        if (forceUpdate
                || (mIsToolbarTitle && headerClosed)
                || (!mIsToolbarTitle && !headerClosed)) {

            if (headerClosed) {
                mIsToolbarTitle = false;
                EventBus.get().post(new TitleUpdateEv(mUserLibraryAdapter.getPageTitle(mViewPager.getCurrentItem()).toString(), animate));
            } else {
                mIsToolbarTitle = true;
                EventBus.get().post(new TitleUpdateEv(getToolbarTitle(getActivity()), animate));
            }

        }
    }


    @Subscribe
    public void onSyncProcessChange(SyncProcessingEv ev) {
        // Disables the sync toggle while a library sync is starting and enables it again on any
        // later library-sync event that is not a start.
        if (ev.isLibrarySync()) {
            setSyncToggleEnabledHelper(!ev.isStarting());
        }
    }

    /**
     * Updates the local state and animates the UI at once, but commits to SyncManager only after
     * 1200 ms. For example, toggling to SYNCED and back to UNSYNCED within that time makes the
     * first runnable see a mismatch and do nothing. Committing SYNCED also disables the toggle
     * until a sync event enables it again.
     */
    private void switchLibrarySyncStateHelper(final SyncManager.SyncState syncState) {
        mLibrarySyncState = syncState;
        updateUiSyncState(mLibrarySyncState, true);
        Encore.get().getUiHandler().postDelayed(new Runnable() {
            @Override
            public void run() {

                //ignore the request if the sync state has been modified in the meanwhile
                if (syncState == mLibrarySyncState) {
                    if (syncState == SyncManager.SyncState.SYNCED) {
                        setSyncToggleEnabledHelper(false);
                        SyncManager.getInstance().setLibrarySyncState(true);
                    } else if (syncState == SyncManager.SyncState.UNSYNCED) {
                        SyncManager.getInstance().setLibrarySyncState(false);
                    }
                }
            }
        }, 1200);
    }

    public boolean isShufflePending() {
        return mShufflePending;
    }

    /**
     * Shows the loading wheel at once. If the songs are loaded, it shuffles the whole dataset
     * after 450 ms and then finishes the wheel.
     */
    public void requestShuffleAll(boolean resetShufflePending) {
        mShuffleBtn.setLoadingState(EncoreLoadingWheel2.LoadingState.LOADING);

        final SongsDataSource songsDS = Encore.get().getLibraryDataManager().getSongsDS();
        // In this branch nothing is scheduled and the wheel stays in LOADING; only mShufflePending
        // records the request.
        if (!songsDS.isInit()) {
            //songs are not loaded yet, delay shuffle until they are
            mShufflePending = true;
        } else {
            //display the loading animation at least 450 ms
            mTabsHeader.postDelayed(new Runnable() {
                @Override
                public void run() {
                    PlayerManager.get().setPlayablesAndShufflePlay(songsDS.getDataset());
                    mShuffleBtn.setLoadingState(EncoreLoadingWheel2.LoadingState.LOADING_FINISHED, 200);
                }
            }, 450);

            // The pending flag is cleared only when the caller asks for it and the songs were
            // ready.
            if (resetShufflePending) {
                mShufflePending = false;
            }
        }

    }

    // ------------------------------------------------ helpers ---------------------------------------------------- //
    @Nullable
    LibraryContentFragment getCurrentContentFragment() {
        // Keyed by mCurrentTab; the adapter can return null for a tab whose fragment does not
        // exist yet.
        return mUserLibraryAdapter.getContentFragment(mCurrentTab);
    }

    /**
     * Stores every incoming totals object, but updates the subtitle only once the latch is set. It
     * uses the subtitle of the current tab's fragment when that fragment is added, and the generic
     * songs/albums/artists text otherwise.
     */
    public synchronized void updateLibraryTotals(@NotNull OverviewTotalsPojo totals) {
        mLibraryTotals = totals;
        if (!mLibraryTotalsInit && totals.isInit()) {
            mLibraryTotalsInit = true;
        }
        if (mLibraryTotalsInit) {
            // Uses the pager's current item rather than mCurrentTab.
            LibraryContentFragment currentContentFragment = mUserLibraryAdapter.getContentFragment(mViewPager.getCurrentItem());

            if (currentContentFragment != null && currentContentFragment.isAdded()) {
                mTabsHeader.setHeaderSubTitle(currentContentFragment.getHeaderSubtitle(
                        mLibraryTotals.getSongs(),
                        mLibraryTotals.getAlbums(),
                        mLibraryTotals.getArtists()));
            } else {
                mTabsHeader.setHeaderSubTitle(getDefaultHeaderSubtitle(
                        mLibraryTotals.getSongs(),
                        mLibraryTotals.getAlbums(),
                        mLibraryTotals.getArtists()));
            }

            Logger.d(TAG, "Updated library totals: " + mLibraryTotals);
        }
    }

    @Override
    public int getHeaderHeight() {
        return mOriginalHeaderHeight;
    }

    /**
     * Formats the three localised counts into R.string.subheader_songs and parses the result as
     * HTML, so markup in that resource is rendered.
     */
    private Spanned getDefaultHeaderSubtitle(int songs, int albums, int artists) {
        return Html.fromHtml(Encore.get().getAppContext().getString(R.string.subheader_songs,
                AppUtils.getStringForLibraryTotals(getResources(), AppUtils.LibraryTabType.SONGS, songs),
                AppUtils.getStringForLibraryTotals(getResources(), AppUtils.LibraryTabType.ALBUMS, albums),
                AppUtils.getStringForLibraryTotals(getResources(), AppUtils.LibraryTabType.ARTISTS, artists)));
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof OverviewTotalsPojo) {
            updateLibraryTotals((OverviewTotalsPojo) data);
        }
    }


    // ----------------------------------------------- listeners ---------------------------------------------------- //
    private final HeaderFragment.OnHeaderScrollChangedListener mOnHeaderScrollListener = new HeaderFragment.OnHeaderScrollChangedListener() {
        @Override
        public void onHeaderScrollChanged(float progress, int headerHeight, int surplus, int delta) {
            boolean fullyCollapsed;
            mTabsHeader.onHeaderProgressUpdate(progress);
            // The inner header fades faster than the scroll, reaching zero alpha at about 0.71
            // progress. For example, progress 0.5 gives an alpha of 0.3.
            mHeaderHeader.setAlpha(1 - progress * 1.4f);

            // Past 0.6 progress the header counts as collapsed for the toolbar title, ahead of the
            // full collapse.
            fullyCollapsed = progress > .6;
            updateToolbarTitle(false, fullyCollapsed, true);
            //we propagate the event to the player bar view
            mPlayerBar.handleScrollEv(delta, false);
        }
    };

    private final ViewPager.OnPageChangeListener mOnTabChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Records the tab first, because the helpers and isCurrentTabPosition read
            // mCurrentTab.
            mCurrentTab = position;
            LibraryContentFragment contentFragment = mUserLibraryAdapter.getContentFragment(position);
            if (contentFragment != null) {
                mTabsHeader.setHeaderTitle(contentFragment.getHeaderTitle());
                // Until totals have been received, the subtitle keeps whatever it showed before.
                if (mLibraryTotalsInit) {
                    mTabsHeader.setHeaderSubTitle(contentFragment.getHeaderSubtitle(
                            mLibraryTotals.getSongs(),
                            mLibraryTotals.getAlbums(),
                            mLibraryTotals.getArtists()));
                }

                mTabsHeader.setHeroImageAnimation(contentFragment.getHeaderImgResId(), true);

                //force toolbar title update when scrolled all the way down
                if (isHeaderFullyClosed()) {
                    // Forced because the toolbar already shows a tab title when the header is
                    // closed, so the unforced flip check would not post the new tab's title.
                    updateToolbarTitle(true, true, false);
                }

                //apply the selected state
                contentFragment.onSelected();
            } else {
                Logger.d(TAG, "onPageSelected: content fragment is null");
                //set the name capitalized if the fragment is not ready. The title might be overwritten if needed
                mTabsHeader.setHeaderTitle(mUserLibraryAdapter.getPageTitle(position).toString().toUpperCase());
            }

            //notify the header of changes, to keep in sync the scroll state of the pages
            if (isHeaderFullyOpen()) {
                mTabsHeader.onHeaderProgressUpdate(0);
            } else {
                mTabsHeader.onHeaderProgressUpdate(1);
            }
        }
    };

    @Override
    public boolean isCurrentTabPosition(int position) {
        return mCurrentTab == position;
    }

    private final Runnable mRegisterParallaxSensor = new Runnable() {
        @Override
        public void run() {
            ((EncoreParallaxImageView) mHeroImage).registerSensorManager();
        }
    };

    private final Runnable mUnregisterParallaxSensor = new Runnable() {
        @Override
        public void run() {
            ((EncoreParallaxImageView) mHeroImage).unregisterSensorManager();
        }
    };

    // --------------------------------------------------- Toolbar Stuff ---------------------------------------------------- //

    @Override
    @Nullable
    public ToolbarMenuHelper getToolbarHelper() {
        return ((MainActivity) getActivity()).getToolbarMenuHelper();
    }

    @Override
    public int getDrawerLabelId() {
        return R.id.drawer_library;
    }

    @Override
    public boolean requiresSearchMode() {
        return false;
    }

    @Override
    @Nullable
    public List<EncoreMenuItem> getOptionsItems() {
        // Sized for its two entries: the sync toggle and the refresh item.
        ArrayList<EncoreMenuItem> globalOptions = new ArrayList<>(2);

        SyncManager.SyncState syncState;
        // Falls back to UNSYNCED when SyncManager is not initialised, so the menu can still be
        // built.
        if (SyncManager.isInit())
            syncState = SyncManager.getInstance().getLibrarySyncState();
        else
            syncState = SyncManager.SyncState.UNSYNCED;

        // Kept so setSyncToggleEnabledHelper can enable or disable this same item later.
        mLibrarySyncToggleItem = MenuUtils.getSyncActionItem(syncState);
        globalOptions.add(mLibrarySyncToggleItem);
        globalOptions.add(MenuUtils.getRefreshItem());
        return globalOptions;
    }

    @Override
    @Nullable
    public ToolbarItem getHighlightedToolbarItem() {
        return ToolbarHelper.createToolbarItemHelper(0);
    }

    @Override
    @Nullable
    public View.OnClickListener getToolbarItemClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks that arrive while the fragment is paused are dropped.
                if (isPaused()) {
                    //this fragment is paused, stop processing events
                    return;
                }

                // Both managers must be initialised, because the sync commit and content-fragment
                // actions depend on them.
                if (!SyncManager.isInit() || !LibraryDataManager.isInit()) {
                    FabricHelper.log("onToolbarItemClicked: ignored event because SyncManager or LibraryDataManager are terminating");
                    Logger.w(TAG, "onToolbarItemClicked: ignored event because SyncManager or LibraryDataManager are no longer init");
                    return;
                }

                // View ids 8 and 9 switch the library sync state; any other id goes to the current
                // tab's content fragment.
                switch (v.getId()) {
                    case 8:
                        switchLibrarySyncStateHelper(SyncManager.SyncState.SYNCED);
                        break;
                    case 9:
                        switchLibrarySyncStateHelper(SyncManager.SyncState.UNSYNCED);
                        break;
                    default:
                        LibraryContentFragment contentFragment = getCurrentContentFragment();
                        if (contentFragment != null) {
                            contentFragment.onToolbarItemClick(v);
                        } else {
                            Logger.w(TAG, "Content fragment is still null");
                        }

                }
            }
        };

    }

    @Override
    protected void onStyleToolbarMenu(EncorePopupMenu menu) {
        //override only for this fragment, pass the special adapter with style
        menu.setAdapter(new EncoreMenuAdapter(getActivity()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The support library can return null here when no child fragments exist.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments == null) return;

        for (Fragment fragment : fragments) {
            //dispatch this event to visible fragments only
            if (fragment.isVisible()) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    // ------------------------------------------------- toolbar mode helpers ---------------------------------------------------- //
    private void setSyncToggleEnabledHelper(boolean enabled) {
        if (mLibrarySyncToggleItem == null) return;

        // setEnabled reports whether the state changed, and the toolbar menu is rebuilt only when
        // it did.
        boolean changed = mLibrarySyncToggleItem.setEnabled(enabled);
        if (changed) {
            //this should only be done when needed
            getToolbarHelper().notifyMenuOptionsChanged();
        }
    }

    /**
     * Prefetches four header images into Picasso's cache without showing them, all tagged for
     * cancellation. An open header loads the first image of each tab's set, and a closed one loads
     * a second set.
     */
    private void warmUpHeadersCache(boolean headerOpen) {
        if (FeatureUtils.enableFeatureOnDevice(1)) {
            Picasso picasso = EncorePicasso.get();
            if (headerOpen) {
                picasso.load(R.drawable.songs_header0).tag(LIBRARY_PICASSO_TAG).fetch();
                picasso.load(R.drawable.albums_header0).tag(LIBRARY_PICASSO_TAG).fetch();
                picasso.load(R.drawable.artists_header0).tag(LIBRARY_PICASSO_TAG).fetch();
                picasso.load(R.drawable.playlists_header0).tag(LIBRARY_PICASSO_TAG).fetch();
            } else {
                picasso.load(R.drawable.songs_header15).tag(LIBRARY_PICASSO_TAG).fetch();
                picasso.load(R.drawable.albums_header6).tag(LIBRARY_PICASSO_TAG).fetch();
                picasso.load(R.drawable.artists_header5).tag(LIBRARY_PICASSO_TAG).fetch();
                picasso.load(R.drawable.playlists_header12).tag(LIBRARY_PICASSO_TAG).fetch();
            }
        }
    }

}
