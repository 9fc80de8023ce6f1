/*
 * Runs the Discover screen: it fetches a discover response over REST, keeps it in static fields
 * for eight hours, and shows it in a grid whose span per item depends on the model type. After
 * each fresh or cached dataset is bound to the adapter, the trending artists are hydrated with
 * social counts before the content is revealed. The cached hydrated artists let a later instance
 * skip that step. onAttach builds the adapter and reads the spans, onCreateContentView builds the
 * recycler and ContentSwitcher, and onActivityCreated picks cache or network. Clicks, bus events
 * and placeholder taps lead to navigation, playback or a delayed refresh.
 */
package com.alsatia.encore.ui.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alsatia.android.encoreui.lists.EncoreGridLayoutManager;
import com.alsatia.android.encoreui.utils.ConversionUtils;
import com.alsatia.android.encoreui.view_holders.RecyclerViewHolder;
import com.alsatia.android.encoreui.views.EncorePlaceholderView;
import com.alsatia.android.encoreui.views.popups.EncoreMenuItem;
import com.alsatia.android.sdk.core.EncoreSdk;
import com.alsatia.android.sdk.rest.pojo.AlbumPojo;
import com.alsatia.android.sdk.rest.pojo.ArtistPojo;
import com.alsatia.android.sdk.rest.pojo.IdTypePojo;
import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.android.sdk.rest.pojo.social.SocialInfo;
import com.alsatia.android.sdk.rest.pojo.social.post.VideoSocialPostPojo;
import com.alsatia.android.sdk.rest.responses.discover.DiscoverResponse;
import com.alsatia.encore.R;
import com.alsatia.encore.core.Encore;
import com.alsatia.encore.core.bus.EventBus;
import com.alsatia.encore.core.bus.events.AlbumOptionClickEv;
import com.alsatia.encore.core.bus.events.ConnectivityRecoveredEv;
import com.alsatia.encore.core.bus.events.GlobalUiChangeEv;
import com.alsatia.encore.core.bus.events.PlayableLoadVideoEv;
import com.alsatia.encore.core.bus.events.PlayableOptionClickEv;
import com.alsatia.encore.core.music.player.PlayerManager;
import com.alsatia.encore.core.navigation.Navigation;
import com.alsatia.encore.core.sdk.SimpleCallback;
import com.alsatia.encore.ui.MainActivity;
import com.alsatia.encore.ui.adapters.AbstractRecyclerAdapter;
import com.alsatia.encore.ui.adapters.DiscoverAdapter;
import com.alsatia.encore.ui.adapters.pojo.media.VideoPlayablePojo;
import com.alsatia.encore.ui.fragments.abstracts.GlobalUiHeaderFragment;
import com.alsatia.encore.ui.fragments.interfaces.ITopContainerActivity;
import com.alsatia.encore.ui.options.OptionsActivityInfo;
import com.alsatia.encore.ui.toolbar.ToolbarItem;
import com.alsatia.encore.ui.views.EncoreRecyclerView;
import com.alsatia.encore.ui.views.PlayerBar;
import com.alsatia.encore.ui.views.header2actionbar.HeaderFragment;
import com.alsatia.encore.ui.views.recycler.DiscoverItemsDecoration;
import com.alsatia.encore.utils.ContentSwitcher;
import com.alsatia.encore.utils.DeviceInfo;
import com.alsatia.encore.utils.Logger;
import com.alsatia.encore.utils.PlayableAdapterHelper;
import com.alsatia.encore.utils.RecyclerHelper;
import com.alsatia.encore.utils.ToolbarHelper;
import com.alsatia.encore.utils.ToolbarMenuHelper;
import com.alsatia.encore.utils.pojo.InterActivityInfo;
import com.alsatia.encore.utils.pojo.PremiumOverviewResult;
import com.alsatia.encore.utils.sdk.FansAvailabilityHelper;
import com.alsatia.encore.utils.sdk.FansSdkHelper;
import com.alsatia.encore.utils.sdk.FansTagPojo;
import com.alsatia.encore.utils.social.SocialManager;
import com.alsatia.encore.utils.user.UserManager;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DiscoverFragment extends GlobalUiHeaderFragment {
    public static final String TAG = "DiscoverFragment";

    /**
     * When true, a hydration success stores the hydrated artists in the static cache, and a first
     * hydration failure shows the error UI instead of the unhydrated content.
     */
    private static final boolean WAIT_FOR_HYDRATE_BEFORE_SHOWING = true;

    /**
     * Static, so the response outlives this fragment instance and is shared by every
     * DiscoverFragment in the process until a newer response replaces it.
     */
    private static DiscoverResponse sDiscoverCache;
    /**
     * SystemClock.elapsedRealtime value taken when sDiscoverCache was set; isValidCacheAvailable
     * measures the eight hour window from it.
     */
    private static long sDiscoverCacheElapsedTime;
    /**
     * Set only after a successful hydration and reset to null whenever a new response is cached,
     * so when non-null it belongs to the current sDiscoverCache.
     */
    private static ArrayList<ArtistPojo> sHydratedTrendingArtists;

    /**
     * Total span count of the grid; header, footer, section headers and unknown models take all of
     * it.
     */
    private int mMaxNumberOfColumns;

    /**
     * Per type spans read from resources; for example, with a maximum of 6 and a songs span of 2,
     * three songs share one row.
     */
    private int mSongsSpan;
    private int mAlbumsSpan;
    private int mArtistsSpan;
    private int mTagsSpan;
    private int mVideosSpan;

    /**
     * Counts consecutive hydration failures; success resets it to 0, and a new fragment instance
     * starts again at 0.
     */
    private int mHydrateRetries = 0;

    /**
     * Created in onCreateContentView; it switches between the placeholder (loading, error, empty,
     * no network) and the recycler.
     */
    private ContentSwitcher mContentSwitcher;
    private EncorePlaceholderView mPlaceholderView;
    private EncoreRecyclerView mRecyclerView;
    private DiscoverAdapter mDiscoverAdapter;
    private ToolbarHelper mToolbarHelper;

    private PlayerBar mPlayerBar;
    private PlayableAdapterHelper mPlayableAdapterHelper;

    public static DiscoverFragment newInstance() {
        return new DiscoverFragment();
    }

    @Override
    public int getDrawerLabelId() {
        return R.id.drawer_discover;
    }

    @Nullable
    @Override
    public List<EncoreMenuItem> getOptionsItems() {
        // The Discover screen supplies no options menu items, highlighted toolbar item or toolbar
        // click listener.
        return null;
    }

    @Nullable
    @Override
    public ToolbarItem getHighlightedToolbarItem() {
        return null;
    }

    @Nullable
    @Override
    public View.OnClickListener getToolbarItemClickListener() {
        return null;
    }

    @Override
    public String getTagText() {
        return TAG;
    }

    @Override
    public String getToolbarTitle(Context ctx) {
        return ctx.getString(R.string.fans_discover_discover);
    }

    @Nullable
    @Override
    public ToolbarMenuHelper getToolbarHelper() {
        // Casts the host to MainActivity, so a different host activity would throw
        // ClassCastException.
        return ((MainActivity)getActivity()).getToolbarMenuHelper();
    }

    @Override
    public boolean requiresSearchMode() {
        return false;
    }

    /*************************************************************************************************/
    /********************************** LIFECYCLE METHODS **********************************/
    /*************************************************************************************************/

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Read here because the context is available before any view exists, and initContentView
        // needs these values to build the span lookup.
        mMaxNumberOfColumns = context.getResources().getInteger(R.integer.columns_discover_max);
        mSongsSpan = context.getResources().getInteger(R.integer.columns_span_discover_songs);
        mAlbumsSpan = context.getResources().getInteger(R.integer.columns_span_discover_albums);
        mArtistsSpan = context.getResources().getInteger(R.integer.columns_span_discover_artists);
        mTagsSpan = context.getResources().getInteger(R.integer.columns_span_discover_tags);
        mVideosSpan = context.getResources().getInteger(R.integer.columns_span_discover_videos);

        setHeaderBackgroundScrollMode(1);
        setHeaderTitleScrollMode(1);
        setHeaderBackgroundParallaxFactor(2.2f);
        setHeaderTitleParallaxFactor(6f);
        setTopScrollMargin(context.getResources().getDimensionPixelSize(R.dimen.toolbar_height));
        // The listener fades the header and forwards scroll deltas to the toolbar and player bar.
        registerHeaderScrollListener(mOnHeaderScrollListener);

        // Building the adapter at attach time means it exists before the views; onCreate only
        // rebuilds it if it is still null.
        initAdapter(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (mDiscoverAdapter == null) {
            initAdapter(getActivity());
        }
    }

    @Override
    public View onCreateHeaderView(LayoutInflater inflater, ViewGroup container) {
        View root = inflater.inflate(R.layout.view_discover_header, container, false);
        // Header height is set to the screen width, making the header square.
        root.getLayoutParams().height = DeviceInfo.get().getScreenWidth();
        return root;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View root = inflater.inflate(R.layout.layout_discover_content, container, false);
        // Content fills the screen height minus the top margin.
        root.getLayoutParams().height = DeviceInfo.get().getScreenHeight(true) - getTopMargin();

        // Both init calls must run before the ContentSwitcher is built, because it takes
        // mPlaceholderView and mRecyclerView as arguments.
        initContentView(root);
        initPlaceholderView(root);

        mContentSwitcher = new ContentSwitcher(TAG,
                this,
                mPlaceholderView,
                mRecyclerView,
                new ContentSwitcher.ContentInfoProvider() {
                    @Override
                    public int getContentItemCount() {
                        // Returns 0 while the adapter is null, so the switcher treats the content
                        // as empty instead of failing.
                        return mDiscoverAdapter != null? mDiscoverAdapter.getContentItemCount() : 0;
                    }
                }, null);

        mContentSwitcher.bindPhWithHeader(getHeaderHeight());
        mContentSwitcher.setEnterViewAnimDuration(650);

        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Wraps the recycler and adapter built earlier; onStart, onStop and onDestroyView forward
        // the UI lifecycle to it.
        mPlayableAdapterHelper = new PlayableAdapterHelper(mRecyclerView, mDiscoverAdapter);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both come from the host through ITopContainerActivity; mPlayerBar may already have been
        // filled lazily by getPlayerBar.
        mToolbarHelper = ((ITopContainerActivity) getActivity()).getToolbarHelper();
        mPlayerBar = ((ITopContainerActivity) getActivity()).getPlayerBar();

        // A valid cache is shown at once if hydrated artists were cached. Otherwise hydration runs
        // and the content is shown from its callbacks.
        if (isValidCacheAvailable()) {
            mDiscoverAdapter.updateDataset(sDiscoverCache);

            if (sHydratedTrendingArtists != null) {
                mDiscoverAdapter.updateTrendingArtists(sHydratedTrendingArtists);
                mContentSwitcher.showContent();
            } else {
                // The cached dataset is bound but its artists lack social data, so the loading UI
                // stays until hydration calls back.
                mContentSwitcher.requestLoadingUi();
                hydrateArtists(mDiscoverAdapter.getTrendingArtists());
            }
        } else {
            // No cache or cache older than eight hours: fetch at once, without the 500 ms delay.
            refreshDiscover(false);
        }
    }

    @Override
    protected int getDefaultHeaderScrollYPosition() {
        return getHeaderClosedYScrollPos();
    }

    /**
     * Lazy lookup, because initContentView and click listeners can ask for the player bar before
     * onActivityCreated assigns mPlayerBar.
     */
    private PlayerBar getPlayerBar() {
        if (mPlayerBar == null) {
            mPlayerBar = ((ITopContainerActivity)getActivity()).getPlayerBar();
        }
        return mPlayerBar;
    }

    /*************************************************************************************************/
    /********************************** INIT METHODS **********************************/
    /*************************************************************************************************/

    private void initAdapter(Context ctx) {
        // Each call creates a new adapter and replaces any earlier one along with its listeners.
        mDiscoverAdapter = new DiscoverAdapter(ctx);

        mDiscoverAdapter.setOnItemClickListener(new AbstractRecyclerAdapter.OnItemClickListener<Object>() {
            @Override
            public void onItemClick(AbstractRecyclerAdapter adapter, View view, Object item, int contentPos) {
                // Tags and artists open their pages. Non-video playables start playback. Any other
                // item, VideoPlayablePojo included, opens the details modal and must be Parcelable
                // for the cast to succeed.
                if (item instanceof FansTagPojo) {
                    final InterActivityInfo info = new InterActivityInfo(getPlayerBar().isHidden(), true, true, MaterialMenuDrawable.IconState.X);
                    Navigation.openTagSelection(getActivity(), (FansTagPojo) item, info);
                } else if (item instanceof ArtistPojo) {
                    final InterActivityInfo info = new InterActivityInfo(getPlayerBar().isHidden(), true, true, MaterialMenuDrawable.IconState.X);
                    Navigation.openArtistPage(getActivity(), (ArtistPojo) item, info);
                } else if (item instanceof PlayablePojo && !(item instanceof VideoPlayablePojo)) {
                    // The queue is built around the tapped content position, and playback starts
                    // at the index from getSectionHeaderOffsetForPosition; forceVideo is false
                    // here.
                    final List<? extends PlayablePojo> queue = (mDiscoverAdapter).generatePlayQueueForPosition(item, contentPos);
                    requestSongLoad(queue, (PlayablePojo)item, mDiscoverAdapter.getSectionHeaderOffsetForPosition(contentPos, true), false);
                } else {
                    final InterActivityInfo info = new InterActivityInfo(getPlayerBar().isHidden(), true, true, MaterialMenuDrawable.IconState.X);
                    Navigation.openItemDetailsModal(getActivity(), (Parcelable) item, info);
                }
            }
        });

        mDiscoverAdapter.setOnFooterClickListener(new AbstractRecyclerAdapter.OnFooterClickListener() {
            @Override
            public void onFooterClick(AbstractRecyclerAdapter adapter, RecyclerViewHolder vh, View v, int position) {
                // A footer tap posts a bus event that switches the global UI to COLLECTION.
                EventBus.get().post(new GlobalUiChangeEv(GlobalUiChangeEv.GlobalUi.COLLECTION, false));
            }
        });
    }

    private void initContentView(View root) {
        mRecyclerView = (EncoreRecyclerView) root.findViewById(R.id.recycler);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(RecyclerHelper.getDefaultItemAnimator());
        // Keeps up to four off-screen view holders ready for reuse without rebinding.
        mRecyclerView.setItemViewCacheSize(4);

        final EncoreGridLayoutManager layoutManager = new EncoreGridLayoutManager(root.getContext(), mMaxNumberOfColumns);
        // Lays out an extra 500 dp beyond the viewport so rows are ready before they scroll in.
        layoutManager.setMinExtraLayoutSpace(ConversionUtils.convertDpToPx(500f, root.getContext()));
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Header, footer and section header rows always span the full width.
                if (mDiscoverAdapter.isHeaderOrFooter(position) ||
                        mDiscoverAdapter.isSectionHeader(position)) {
                    return mMaxNumberOfColumns;
                }
                Object model = mDiscoverAdapter.getContentModel(position);
                // Tested before PlayablePojo so that a video type that is also a PlayablePojo
                // takes the video span rather than the song span.
                if (model instanceof VideoPlayablePojo ||
                        model instanceof VideoSocialPostPojo) {
                    return mVideosSpan;
                } else if (model instanceof PlayablePojo) {
                    return mSongsSpan;
                } else if (model instanceof AlbumPojo) {
                    return mAlbumsSpan;
                } else if (model instanceof FansTagPojo) {
                    return mTagsSpan;
                } else if (model instanceof ArtistPojo) {
                    return mArtistsSpan;
                }
                // Any model not matched above gets a full row.
                return mMaxNumberOfColumns;
            }
        });
        // The decoration is given the layout manager so it can work from the same span setup.
        mRecyclerView.addItemDecoration(new DiscoverItemsDecoration(root.getContext(), layoutManager));
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.enableHeaderControl(TAG, DiscoverFragment.this, false);
        // Uses getPlayerBar because mPlayerBar is normally still null at this point.
        mRecyclerView.enablePlayerBarControl(getPlayerBar());

        // The adapter is attached last, after the layout manager and span lookup are in place.
        mRecyclerView.setAdapter(mDiscoverAdapter);
    }

    private void initPlaceholderView(View root) {
        mPlaceholderView = (EncorePlaceholderView) root.findViewById(R.id.placeholder_view);
        mPlaceholderView.emptyView.setIcon(R.drawable.xl_refresh);
        mPlaceholderView.emptyView.setTitle(R.string.common_common_error_oops);
        mPlaceholderView.emptyView.setSubtitle(R.string.common_common_error_generic_content_subtitle);
        // ARGB colour: alpha 0x99 is 153 of 255, about 60 percent opaque white; the 0xCC used for
        // the error subtitle is 204 of 255, about 80 percent.
        mPlaceholderView.emptyView.setTextColor(Color.parseColor("#99FFFFFF"));
        mPlaceholderView.errorView.setIcon(R.drawable.xl_refresh);
        mPlaceholderView.errorView.setTitle(R.string.common_common_error_oops);
        mPlaceholderView.errorView.setSubtitle(R.string.common_common_error_generic_content_subtitle);
        mPlaceholderView.errorView.setSubtitleTextColor(Color.parseColor("#CCFFFFFF"));
        mPlaceholderView.noNetworkView.setIcon(R.drawable.ic_ph_noconnection_white);
        mPlaceholderView.noNetworkView.setTextColor(Color.parseColor("#99FFFFFF"));

        // Tapping any placeholder state starts a refresh after a 500 ms delay.
        mPlaceholderView.emptyView.setOnClickListener(mRefreshContentListener);
        mPlaceholderView.errorView.setOnClickListener(mRefreshContentListener);
        mPlaceholderView.noNetworkView.setOnClickListener(mRefreshContentListener);
    }

    private void hydrateArtists(ArrayList<ArtistPojo> trendingArtists) {
        String userContextId = UserManager.get().getActiveCtxId();
        // With no active user context it returns without touching the ContentSwitcher, so a
        // pending loading UI stays on screen.
        if(userContextId == null){
            return;
        }
        // One IdTypePojo per trending artist, in the same order as the list.
        List<IdTypePojo> idTypePojos = new ArrayList<>(trendingArtists.size());
        for (ArtistPojo artistPojo : trendingArtists) {
            idTypePojos.add(FansSdkHelper.Social.getIdTypeFor(artistPojo));
        }

        // The same field names are sent with the hydrate request and passed to the adapter when it
        // applies the results.
        final String hydrateFields[] = {
                "following_count",
                "followers_count",
                "is_following"
        };

        SocialManager.get().hydrate(idTypePojos, new SocialManager.SocialHydrateCallback() {
            @Override
            public void onSuccess(List<SocialInfo> data) {
                // A success clears earlier failures, so the next failure is treated as the first
                // again.
                mHydrateRetries = 0;

                if (mDiscoverAdapter != null) {
                    mDiscoverAdapter.hydrateTrendingArtists(data, hydrateFields);

                    // Refresh the cache but with the updated artist pojo following counts.
                    if (WAIT_FOR_HYDRATE_BEFORE_SHOWING) {
                        sHydratedTrendingArtists = mDiscoverAdapter.getTrendingArtists();
                    }
                }

                // Content is revealed even if the adapter was null and nothing was hydrated.
                mContentSwitcher.showContent();
            }

            @Override
            public void onFailure() {
                // Trace: first failure makes the counter 1 and shows the error UI; a second
                // consecutive failure makes it 2 and shows the unhydrated content instead.
                if (WAIT_FOR_HYDRATE_BEFORE_SHOWING) {
                    ++mHydrateRetries;
                    if (mHydrateRetries > 1) {
                        mContentSwitcher.showContent();
                    } else {
                        mContentSwitcher.requestErrorUi();
                    }
                } else {
                    mContentSwitcher.showContent();
                }
            }
        }, hydrateFields);
    }

    /*************************************************************************************************/
    /********************************** DATA OPERATION METHODS **********************************/
    /*************************************************************************************************/

    private boolean isValidCacheAvailable() {
        // elapsedRealtime counts time in deep sleep too, so the limit is 28,800,000 ms of real
        // time since caching.
        return sDiscoverCache != null &&
                SystemClock.elapsedRealtime() - sDiscoverCacheElapsedTime <= TimeUnit.HOURS.toMillis(8);
    }

    private void cacheDiscoverResponse(DiscoverResponse data) {
        sDiscoverCache = data;
        sDiscoverCacheElapsedTime = SystemClock.elapsedRealtime();
        // Clears the hydrated artists so counts from an older response are never shown with the
        // new dataset.
        sHydratedTrendingArtists = null;
    }

    private void refreshDiscover(boolean delayed) {
        // If content is already visible it stays on screen during the refresh; otherwise the
        // loading UI covers the wait.
        if (!mContentSwitcher.isShowingContent(false)) {
            mContentSwitcher.requestLoadingUi();
        }

        Runnable discoverApiCall = new Runnable() {
            @Override
            public void run() {
                EncoreSdk.get().getRestClient().getDiscover().discover(new SimpleCallback<DiscoverResponse>() {
                    @Override
                    public void onSuccess(DiscoverResponse data) {
                        // The response is cached even if the user has since signed out.
                        cacheDiscoverResponse(data);

                        // On sign out the adapter is left as it was and no hydration runs.
                        if (!UserManager.get().isUserSignedIn()) {
                            Logger.e(TAG, "discover call finished but user has signed out in the mean time");
                        } else if (mDiscoverAdapter != null) {
                            mDiscoverAdapter.updateDataset(data);
                            hydrateArtists(mDiscoverAdapter.getTrendingArtists());
                        }
                    }

                    @Override
                    public void onFailure() {
                        // The error state this sets lets onConnectivityRecovered retry later.
                        mContentSwitcher.requestErrorUi();
                    }

                    @Override
                    public void onPostResultCallback() {
                        // no-op
                    }
                });
            }
        };

        if (delayed) {
            // Delayed refreshes run the call 500 ms later on Encore's threaded handler.
            Encore.get().getThreadedHandler().postDelayed(discoverApiCall, 500);
        } else {
            discoverApiCall.run();
        }
    }

    /*************************************************************************************************/
    /********************************** BROADCAST AND BUS METHODS **********************************/
    /*************************************************************************************************/

    @Override
    public void onStart() {
        // Registered only between onStart and onStop, so bus events reach this fragment only while
        // it is started.
        EventBus.get().register(this);
        mPlayableAdapterHelper.onUiStart();
        super.onStart();
    }

    @Override
    public void onStop() {
        EventBus.get().unregister(this);
        mPlayableAdapterHelper.onUiStop();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        mPlayableAdapterHelper.onUiDestroy();
        super.onDestroyView();
    }

    private void requestSongLoad(List<? extends PlayablePojo> queue, PlayablePojo item, int startFrom, boolean forceVideo) {
        // If the premium check disallows the load, the player is paused rather than given the
        // queue.
        PremiumOverviewResult res = FansAvailabilityHelper.showGoPremiumHelper(getActivity(), item);
        if (!res.shouldRequestSongLoad()) {
            PlayerManager.get().pausePlayer(); // make sure it's paused
        } else {
            // The media type comes from the item, unless forceVideo asks for video playback.
            PlayerManager.get().setPlayablesAndPlayFrom(queue, startFrom
                    , FansSdkHelper.Playable.getMediaTypeHelper(item, forceVideo));
        }
    }

    /*************************************************************************************************/
    /********************************** EVENT HANDLING METHODS **********************************/
    /*************************************************************************************************/

    @Subscribe
    public void onConnectivityRecovered(ConnectivityRecoveredEv ev) {
        // Retries only from the error state, with the 500 ms delay, so a working screen is not
        // reloaded.
        if (mContentSwitcher != null && mContentSwitcher.isInErrorState()) {
            refreshDiscover(true);
        }
    }

    @Subscribe
    public void onOptionsClick(PlayableOptionClickEv ev) {
        // Both option events open the item options screen, passing the current player bar
        // visibility.
        Navigation.openItemOptions(getActivity(), ev.getPlayable(), new OptionsActivityInfo.Builder(getPlayerBar().isHidden(), true, true).build());
    }

    @Subscribe
    public void onOptionsClick(AlbumOptionClickEv ev) {
        Navigation.openItemOptions(getActivity(), ev.getAlbum(), new OptionsActivityInfo.Builder(getPlayerBar().isHidden(), true, true).build());
    }

    @Subscribe
    public void onVideoClick(PlayableLoadVideoEv ev) {
        PlayablePojo item = ev.getPlayable();
        // The event carries an adapter position, which is turned into a content position before
        // taking the same path as a tap, but with forceVideo true.
        int contentPos = mDiscoverAdapter.getContentPos(ev.getPosition());
        final List<? extends PlayablePojo> queue = (mDiscoverAdapter).generatePlayQueueForPosition(item, contentPos);
        requestSongLoad(queue, item, mDiscoverAdapter.getSectionHeaderOffsetForPosition(contentPos, true), true);
    }

    /*************************************************************************************************/
    /********************************** LISTENERS **********************************/
    /*************************************************************************************************/

    private final HeaderFragment.OnHeaderScrollChangedListener mOnHeaderScrollListener = new HeaderFragment.OnHeaderScrollChangedListener() {
        @Override
        public void onHeaderScrollChanged(float percentage, int scrollY, int totalScroll, int dy) {
            // Header alpha drops 1.3 times as fast as the scroll percentage: 0 gives 1.0, 0.5
            // gives 0.35, and about 0.77 reaches 0. The title gets the complement, so 0.5 gives
            // 0.65.
            final float headerAlpha = 1.0f - 1.3f * percentage;
            getHeaderHeaderView().setAlpha(headerAlpha);

            if (mToolbarHelper != null) {
                mToolbarHelper.updateTitleAlpha(1.0f - headerAlpha);
            }

            if (mPlayerBar != null) {
                // The raw scroll delta goes to the player bar whenever it has been looked up.
                mPlayerBar.handleScrollEv(dy, false);
            }
        }
    };

    private final View.OnClickListener mRefreshContentListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The same delayed refresh used after connectivity recovery.
            refreshDiscover(true);
        }
    };
}
