/*
 * Shows an artist's overview tab as a grid of popular songs, a latest-release card with its songs,
 * and the artist's albums, all loaded from the catalogue API on a background thread.
 * refreshContent starts a RefreshContentRunnable, which pages through the artist's playables and
 * albums, hydrates social info for the first album, fills mAdapter and then posts a message to
 * OverviewHandler. On the main thread, that handler either calls adapter.display() and
 * showContent, or calls requestErrorUi. The grid spans come from integer resources read in
 * onAttach, which must run before getLayoutManager builds the grid. Item clicks go to
 * PlayerManager or Navigation, and bus events for videos and options act only while this tab is
 * the current one.
 */
package com.alsatia.encore.ui.fragments.artist_page.tabs;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alsatia.android.encoreui.lists.EncoreGridLayoutManager;
import com.alsatia.android.encoreui.views.EncorePlaceholderView;
import com.alsatia.android.sdk.core.EncoreSdk;
import com.alsatia.android.sdk.rest.modules.catalogue.CatArtistsApi;
import com.alsatia.android.sdk.rest.pojo.AlbumPojo;
import com.alsatia.android.sdk.rest.pojo.ArtistPojo;
import com.alsatia.android.sdk.rest.pojo.IdTypePojo;
import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.android.sdk.rest.pojo.media.albums.CatalogueAlbumPojo;
import com.alsatia.android.sdk.rest.pojo.media.playables.CataloguePlayablePojo;
import com.alsatia.android.sdk.rest.pojo.social.SocialInfo;
import com.alsatia.android.sdk.rest.responses.ListItemsResponse;
import com.alsatia.encore.R;
import com.alsatia.encore.core.bus.events.AlbumOptionClickEv;
import com.alsatia.encore.core.bus.events.PlayableLoadVideoEv;
import com.alsatia.encore.core.bus.events.PlayableOptionClickEv;
import com.alsatia.encore.core.bus.events.SelectedTabClicked;
import com.alsatia.encore.core.music.player.PlayerManager;
import com.alsatia.encore.core.navigation.Navigation;
import com.alsatia.encore.ui.adapters.AbstractRecyclerAdapter;
import com.alsatia.encore.ui.adapters.ArtistOverviewAdapter;
import com.alsatia.encore.ui.adapters.pojo.media.FansAlbumPojo;
import com.alsatia.encore.ui.adapters.pojo.media.FansArtistPojo;
import com.alsatia.encore.ui.adapters.viewholders.artist_page.AlbumDetailViewHolder;
import com.alsatia.encore.ui.adapters.viewholders.artist_page.ShowMoreViewHolder;
import com.alsatia.encore.ui.options.OptionsActivityInfo;
import com.alsatia.encore.ui.views.header2actionbar.HeaderFragment;
import com.alsatia.encore.ui.views.recycler.ArtistOverviewItemsDecoration;
import com.alsatia.encore.utils.AppUtils;
import com.alsatia.encore.utils.Logger;
import com.alsatia.encore.utils.PlayableAdapterHelper;
import com.alsatia.encore.utils.SortUtils;
import com.alsatia.encore.utils.pojo.InterActivityInfo;
import com.alsatia.encore.utils.pojo.PremiumOverviewResult;
import com.alsatia.encore.utils.sdk.FansAvailabilityHelper;
import com.alsatia.encore.utils.sdk.FansSdkHelper;
import com.alsatia.encore.utils.social.SocialManager;
import com.alsatia.encore.utils.user.UserManager;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

/**
 * The content model is Object because the adapter mixes playables, albums, album-detail cards and
 * show-more/less rows.
 */
public class ArtistOverviewTabFragment extends ArtistPageContentFragment<Object, ArtistOverviewAdapter> {
    //region fields TAG
    private static final String TAG = ArtistOverviewTabFragment.class.getSimpleName();
    //endregion
    //region fields handler
    private static final int HANDLER_CONTENT_ERROR = 0;
    /**
     * These message codes are posted by RefreshContentRunnable and switched on in
     * OverviewHandler.handleMessage: 0 means the load failed and 1 means the adapter is filled.
     */
    private static final int HANDLER_CONTENT_LOADED = 1;
    /**
     * Created in onAttach, and the only path from the refresh thread back to the main thread.
     */
    private Handler mFragmentHandler;
    //endregion
    //region extra keys
    private final static String KEY_ITEM_ID = "key_item_id";
    /**
     * Bundle keys that newInstance writes and onCreate reads back.
     */
    private final static String KEY_ITEM = "key_item";
    //endregion
    //region fields
    String mItemId;
    /**
     * Read from the arguments, passed to the adapter, and used to get the stable artist id for the
     * options screens.
     */
    FansArtistPojo mArtist;
    /**
     * Assigned on the refresh thread from the first album returned, and refreshed with social info
     * on every resume after the first.
     */
    FansAlbumPojo mLatestRelease;
    private ArtistOverviewAdapter mAdapter;
    private PlayableAdapterHelper mPlayableAdapterHelper;
    /**
     * Columns taken by one song and by one album. mMaxNumberOfColumns is the grid's total span
     * count and the width of full-row items.
     */
    private int mSongsSpan;
    private int mAlbumsSpan;
    private int mMaxNumberOfColumns;
    /**
     * Stays false until the first onResume finishes, so the latest-release refresh only runs on
     * later resumes.
     */
    private boolean mResumed;
    private Thread mRefreshThread;
    /**
     * Set in refreshContent and cleared in the runnable's finally block, so only one refresh runs
     * at a time.
     */
    private boolean mRefreshInProgress;
    //endregion

    //region static constructors
    //this fragment can load content only from it's id
    public static ArtistOverviewTabFragment newInstance(String itemId, ArtistPojo item) {
        // Both values are needed because onCreate reads them back from the arguments.
        if (itemId == null || item == null)
            throw new IllegalArgumentException("Params can't be null");

        if (!(item instanceof FansArtistPojo)) {
            // If throwOrLog returns instead of throwing, the item is wrapped so the argument is
            // always a FansArtistPojo, which the mArtist field requires.
            AppUtils.throwOrLog(TAG, "Received item not of Fans variety");
            item = new FansArtistPojo(item);
        }

        ArtistOverviewTabFragment fragment = new ArtistOverviewTabFragment();
        Bundle args = new Bundle();
        args.putString(KEY_ITEM_ID, itemId);
        args.putParcelable(KEY_ITEM, item);
        fragment.setArguments(args);
        return fragment;
    }
    //endregion

    //region lifecycle
    @Override
    public void onAttach(Activity activity) {
        // Read before super.onAttach so the span values are set before the layout manager is
        // created.
        final Resources resources = activity.getResources();
        mMaxNumberOfColumns = resources.getInteger(R.integer.columns_artist_overview_max);
        mSongsSpan = resources.getInteger(R.integer.columns_artist_overview_songs);
        mAlbumsSpan = resources.getInteger(R.integer.columns_artist_overview_albums);

        // The handler holds the fragment only weakly, so messages still queued after detach are
        // dropped.
        mFragmentHandler = new OverviewHandler(this);
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        final Bundle arguments = getArguments();
        // Without arguments, mItemId and mArtist stay null and the refresh has no artist id to
        // query.
        if (arguments != null){
            mItemId = arguments.getString(KEY_ITEM_ID);
            mArtist = arguments.getParcelable(KEY_ITEM);
            SocialManager.get().injectSocialInfo(mArtist);

        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Built after super.onViewCreated because it needs the recycler view and mAdapter, which
        // onCreateAdapter sets.
        mPlayableAdapterHelper = new PlayableAdapterHelper(getRecyclerView(), mAdapter);

        // A new load starts each time the view is created, unless a refresh is still in progress.
        refreshContent();
    }

    @Override
    protected void onPlaceholderViewCreated(EncorePlaceholderView placeholderView) {
        super.onPlaceholderViewCreated(placeholderView);
        // Sets the empty-state texts after the base class has set the icons and text colour.
        placeholderView.emptyView.setTitle(R.string.fans_catalogue_empty_songs_title);
        placeholderView.emptyView.setSubtitle(R.string.fans_catalogue_empty_songs_message);
    }

    @Override
    public void onStart() {
        // Runs before super.onStart, which registers this fragment on the EventBus.
        mPlayableAdapterHelper.onUiStart();
        super.onStart();
    }

    @Override
    public void onResume() {
        // Skips the first resume, which the initial load already covers. Later resumes re-inject
        // social info from SocialManager into the latest release and redraw its card.
        if (mResumed && mLatestRelease != null){
            //update the latest release card
            SocialManager.get().injectSocialInfo(mLatestRelease);
            mAdapter.updateLatestRelease(mLatestRelease);
        }
        super.onResume();
        // Set after super.onResume so the check above only passes from the second resume on.
        mResumed = true;
    }

    @Override
    public void onStop() {
        mPlayableAdapterHelper.onUiStop();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The refresh thread is interrupted before the playable helper is torn down.
        cleanUpRefreshThread();
        mPlayableAdapterHelper.onUiDestroy();
        super.onDestroy();
    }
    //endregion

    //region implementation List<I, A>
    @Override
    protected ArtistOverviewAdapter onCreateAdapter(Context context) {
        // The adapter is kept in a field because the span lookup, the click listener, the event
        // handlers and the refresh thread all use it directly.
        mAdapter = new ArtistOverviewAdapter(context, mArtist);
        mAdapter.setOnItemClickListener(new AbstractRecyclerAdapter.OnItemClickListener<Object>() {
            @Override
            public void onItemClick(AbstractRecyclerAdapter adapter, View view, Object item, int contentPos) {
                // Dispatches on the item's runtime type. Album-detail cards and albums open a
                // details modal, playables start playback with preferVideo false, and
                // show-more/less rows resize their section.
                if (item instanceof AlbumDetailViewHolder.AlbumDetailPojo)
                    Navigation.openItemDetailsModal(view.getContext(), ((AlbumDetailViewHolder.AlbumDetailPojo) item).album, new InterActivityInfo(isPlayerBarHidden(), false, false, MaterialMenuDrawable.IconState.X));
                else if (item instanceof AlbumPojo)
                    Navigation.openItemDetailsModal(view.getContext(), (AlbumPojo) item, new InterActivityInfo(isPlayerBarHidden(), false, false, MaterialMenuDrawable.IconState.X));
                else if (item instanceof PlayablePojo)
                    requestSongLoad(mAdapter.generatePlayQueueForPosition(item, contentPos), (PlayablePojo) item, mAdapter.getSectionHeaderOffsetForPosition(contentPos, true), false);
                else if (item instanceof ShowMoreViewHolder.ShowMoreLess) {
                    // contentPos identifies the section that the adapter expands or shrinks.
                    ShowMoreViewHolder.ShowMoreLess showMore = (ShowMoreViewHolder.ShowMoreLess) item;
                    if (showMore.isShowMore())
                        mAdapter.expandPosSection(contentPos);
                    else
                        mAdapter.shrinkPosSection(contentPos);
                }
            }
        });
        return mAdapter;
    }
    //endregion

    //region implementation ListContentFragment
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_artist_tab_overview;
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager(final Context context) {
        //calculate span size
        final EncoreGridLayoutManager glm = new EncoreGridLayoutManager(context, mMaxNumberOfColumns);
        // Headers, footers and section headers span all columns, songs span mSongsSpan and albums
        // span mAlbumsSpan. For example, with a max of 4 and a songs span of 2, two songs share
        // one row.
        glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int span;

                if (mAdapter.isHeaderOrFooter(position)) {
                    span = mMaxNumberOfColumns;
                } else if (mAdapter.isSectionHeader(position)) {
                    span = mMaxNumberOfColumns;
                } else {
                    final Object item = mAdapter.getContentModel(position);
                    // PlayablePojo is tested before AlbumPojo, and any other content type falls
                    // back to full width.
                    if (item instanceof PlayablePojo)
                        span = mSongsSpan;
                    else if (item instanceof AlbumPojo)
                        span = mAlbumsSpan;
                    else
                        span = mMaxNumberOfColumns;
                }

                return span;
            }
        });
        return glm;
    }

    @Override
    protected void onRecyclerViewCreated(RecyclerView recyclerView, RecyclerView.LayoutManager layoutManager) {
        // The decoration gets the layout manager, so spacing can follow the same grid.
        recyclerView.addItemDecoration(new ArtistOverviewItemsDecoration(recyclerView.getContext(), layoutManager));
    }

    @Override
    protected void refreshContent() {

        // A call made while a refresh is still running does nothing, and the loading UI is not
        // shown again.
        if (!mRefreshInProgress) {
            mRefreshInProgress = true;
            requestLoadingUi();

            // Interrupts any earlier thread before replacing the reference. The runnable then
            // returns silently if it sees the interrupt flag while handling an exception.
            cleanUpRefreshThread();
            mRefreshThread = new Thread(new RefreshContentRunnable());
            mRefreshThread.start();
        }
    }

    private void cleanUpRefreshThread() {
        // The reference is not cleared, so a later call interrupts the same finished or running
        // thread again.
        if (mRefreshThread != null) {
            mRefreshThread.interrupt();
        }
    }
    //endregion

    //region implementation ArtistPageContentFragment
    @Override
    protected HeaderFragment getHeaderFragment() {
        // The parent fragment must be a HeaderFragment, or the cast throws ClassCastException.
        return (HeaderFragment) getParentFragment();
    }

    @Override
    protected int getTabPosition() {
        // The overview is tab 0. The base class compares this against the container's current tab
        // and against the tab in SelectedTabClicked events.
        return 0;
    }

    @Override
    @Subscribe
    public void onSelectedTabClicked(SelectedTabClicked ev) {
        super.onSelectedTabClicked(ev);
    }
    //endregion

    //region subscribe to events
    @Subscribe
    public void onVideoClick(PlayableLoadVideoEv ev) {
        // Ignored unless the parent tab container reports this tab as the current one.
        if (isActiveTab()) {
            final PlayablePojo item = ev.getPlayable();
            // The event carries an adapter position, which is turned into a content position
            // before the queue and the section offset are computed.
            final int pos = mAdapter.getContentPos(ev.getPosition());
            // Same path as a song click, but with preferVideo true.
            requestSongLoad(mAdapter.generatePlayQueueForPosition(item, pos), item, mAdapter.getSectionHeaderOffsetForPosition(pos, true), true);
        }
    }

    @Subscribe
    public void onOptionsClick(PlayableOptionClickEv ev) {
        if (isActiveTab()) {
            // The stable artist id tells the options screen which artist page opened it.
            Navigation.openItemOptions(getActivity(), ev.getPlayable(),
                    new OptionsActivityInfo
                            .Builder(isPlayerBarHidden(), false, false)
                            .calledFromStableArtistId(FansSdkHelper.AlsatiaMedia.getStableIdHelper(mArtist))
                            .build());
        }
    }

    @Subscribe
    public void onOptionsClick(AlbumOptionClickEv ev) {
        if (isActiveTab()) {
            Navigation.openItemOptions(getActivity(), ev.getAlbum(),
                    new OptionsActivityInfo
                            .Builder(isPlayerBarHidden(), false, false)
                            .calledFromStableArtistId(FansSdkHelper.AlsatiaMedia.getStableIdHelper(mArtist))
                            .build());
        }
    }
    //endregion

    //region private methods convert getters
    @NonNull
    private ArrayList<CataloguePlayablePojo> getAllPlayables(CatArtistsApi api, String id, String sortQuery) throws RetrofitError {
        // Starts at offset 0 with max -1, which means the total is not yet known, so the first
        // page is always requested.
        return getAllPlayablesRecursive(new ArrayList<CataloguePlayablePojo>(), api, id, sortQuery, 0, -1);
    }

    /**
     * Each page adds one level of recursion, and any RetrofitError goes up to
     * RefreshContentRunnable.
     */
    private ArrayList<CataloguePlayablePojo> getAllPlayablesRecursive(ArrayList<CataloguePlayablePojo> playables, CatArtistsApi api, String id, String sortQuery, int offset, int max) throws RetrofitError {
        // Pages of 500 are fetched until the collected count reaches the total from the response
        // meta, or the data is null or a page is empty. For example, a total of 1200 takes requests at offsets 0, 500
        // and 1000.
        if(max < 0 || playables.size() < max){

            // getData may be null, which ends paging. A non-null response is expected to carry a
            // non-null items list and meta.
            final ListItemsResponse<CataloguePlayablePojo> artist_playables = api.getPlayables(id, 500, offset, sortQuery).getData();
            if(artist_playables != null && !artist_playables.getItems().isEmpty()) {
                playables.addAll(artist_playables.getItems());
                // The next offset is the number of items collected so far, and the meta total
                // becomes the stop limit.
                return getAllPlayablesRecursive(playables, api, id, sortQuery, playables.size(), artist_playables.getMeta().getTotal());
            }
        }
        return playables;
    }

    @NonNull
    private ArrayList<CatalogueAlbumPojo> getAllAlbums(CatArtistsApi api, String id, String sortQuery) throws RetrofitError{
        // Uses the same paging as the playables. A total of 300 stops after one page, since a size
        // of 300 is not below a max of 300.
        return getAllAlbumsRecursive(new ArrayList<CatalogueAlbumPojo>(), api, id, sortQuery, 0, -1);
    }

    private ArrayList<CatalogueAlbumPojo> getAllAlbumsRecursive(ArrayList<CatalogueAlbumPojo> albums, CatArtistsApi api, String id, String sortQuery, int offset, int max) throws RetrofitError {
        if(max < 0 || albums.size() < max){

            final ListItemsResponse<CatalogueAlbumPojo> artist_albums = api.getAlbums(id, 500, offset, sortQuery).getData();
            if(artist_albums != null && !artist_albums.getItems().isEmpty()) {
                albums.addAll(artist_albums.getItems());
                return getAllAlbumsRecursive(albums, api, id, sortQuery, albums.size(), artist_albums.getMeta().getTotal());
            }
        }
        return albums;
    }

    @Nullable
    private List<PlayablePojo> getAlbumPlayables(AlbumPojo albumPojo) {
        // Returns null when the album is null or the response has no data. The result goes
        // straight to setLatestRelease.
        List<PlayablePojo> playablePojos = null;
        if (albumPojo != null) {
            // Blocking network call made on the refresh thread, and a RetrofitError here is not
            // caught in this method.
            List<CataloguePlayablePojo> rawCataloguePlayables = EncoreSdk.get().getRestClient().getCatalogue().getAlbums().getPlayables(albumPojo.id).getData();
            if (rawCataloguePlayables != null) {
                playablePojos = new ArrayList<>(rawCataloguePlayables);
            }
        }
        return playablePojos;
    }

    private FansAlbumPojo hydrateAlbum(FansAlbumPojo album) {
        // Asks for social data for exactly one id, the album's Alsatia id, typed as album.
        final List<IdTypePojo> hydrateIds = new ArrayList<>(1);
        final String latestReleaseId = FansSdkHelper.AlsatiaMedia.getAlsatiaIdHelper(album);
        hydrateIds.add(new IdTypePojo(latestReleaseId, "album"));

        // The same field names are sent in the query and then copied into album.social and
        // SocialManager.
        final String[] hydrateFields = {"has_liked", "has_commented", "likes_count", "comments_count"};

        try {
            final List<SocialInfo> infoList = EncoreSdk.get().getRestClient().getActivity()
                    .hydrate(UserManager.get().getActiveCtxId(), FansSdkHelper.Social.getFieldQueryString(hydrateFields), hydrateIds).getData();
            // Only the first SocialInfo is used. With a null or empty list, album.social stays as
            // it was.
            if (infoList != null && !infoList.isEmpty()) {
                SocialInfo socialInfo = infoList.get(0);
                album.social = FansSdkHelper.Social.updateSocialInfoFields(album.social, socialInfo, hydrateFields);
                // Also stores the merged info in SocialManager under the release id.
                SocialManager.get().updateSocialInfo(latestReleaseId, album.social, hydrateFields);
            }
        } catch (RetrofitError e) {
            // A hydrate failure is only printed, and the album is returned unhydrated so the
            // refresh can go on.
            e.printStackTrace();
        }
        return album;
    }
    //endregion

    //region private methods
    private void requestSongLoad(List<? extends PlayablePojo> queue, PlayablePojo item, int pos, boolean preferVideo) {
        final PremiumOverviewResult res = FansAvailabilityHelper.showGoPremiumHelper(getActivity(), item);
        // If the premium check rules out loading the song, the player is paused rather than left
        // playing.
        if (!res.shouldRequestSongLoad())
            PlayerManager.get().pausePlayer();
        else {
            // pos is the section-header-adjusted offset from the adapter, and preferVideo selects
            // the media type passed to the player.
            PlayerManager.get().setPlayablesAndPlayFrom(queue, pos, FansSdkHelper.Playable.getMediaTypeHelper(item, preferVideo));
        }
    }
    //endregion

    //region private class OverviewHandler
    private static class OverviewHandler extends Handler {
        WeakReference<ArtistOverviewTabFragment> mFragmentRef;
        public OverviewHandler(ArtistOverviewTabFragment fragment) {
            mFragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(final Message msg) {
            final ArtistOverviewTabFragment fragment = mFragmentRef.get();
            // Messages are dropped once the fragment has been collected or is no longer added, so
            // the UI is never touched after detach.
            if (fragment == null || !fragment.isAdded())
                return;

            switch (msg.what) {
                case HANDLER_CONTENT_ERROR:
                    fragment.requestErrorUi();
                    break;
                case HANDLER_CONTENT_LOADED:
                    final ArtistOverviewAdapter adapter = fragment.getAdapter();
                    // The adapter can be null here, but showContent is still called.
                    if (adapter != null)
                        adapter.display();
                    fragment.showContent();
                    break;
            }
        }
    }
    //endregion

    class RefreshContentRunnable implements Runnable {

        /**
         * An inner class, because it reads and writes the outer fragment's mItemId, mAdapter and
         * mLatestRelease directly from the background thread.
         */
        public RefreshContentRunnable() {
        }

        @Override
        public void run() {
            try {
                // The outer try also catches failures from the SDK lookup itself, outside the
                // RetrofitError handling.
                final CatArtistsApi api = EncoreSdk.get().getRestClient().getCatalogue().getArtists();
                try {
                    // Songs are requested sorted by popularity and albums by release_date, and the
                    // first album is taken as the latest release.
                    final String songsQuery = SortUtils.sortQueryGenerator("popularity", false);
                    final ArrayList<CataloguePlayablePojo> artist_playables = getAllPlayables(api, mItemId, songsQuery);
                    //we just add the elements found on response
                    if(!artist_playables.isEmpty())
                        mAdapter.setPopularSongs(artist_playables);

                    final String albumsQuery = SortUtils.sortQueryGenerator("release_date", false);
                    final ArrayList<CatalogueAlbumPojo> artist_albums = getAllAlbums(api, mItemId, albumsQuery);
                    //TODO review cast, as of now only album objects should arive
                    ArrayList<AlbumPojo> albumItems = new ArrayList<>(artist_albums);
                    //if there are albums load playables
                    if(!albumItems.isEmpty()) {
                        //select latest release and hydrate
                        mLatestRelease = hydrateAlbum((FansAlbumPojo) albumItems.get(0));
                        //make extra request to get the items in the album !!
                        List<PlayablePojo> latestReleaseSongs = getAlbumPlayables(mLatestRelease);
                        //configure the adapter
                        mAdapter.setLatestRelease(mLatestRelease, latestReleaseSongs);
                        // The albums are set after the latest release, and the loaded message is
                        // sent even if both lists came back empty.
                        mAdapter.setAlbums(albumItems);
                    }
                    mFragmentHandler.sendEmptyMessage(ArtistOverviewTabFragment.HANDLER_CONTENT_LOADED);

                } catch (RetrofitError e) {
                    // API failures are logged and switch the UI to the error state.
                    Logger.e(TAG, "Refresh failed: " + AppUtils.prettyRetrofitError(e));
                    mFragmentHandler.sendEmptyMessage(ArtistOverviewTabFragment.HANDLER_CONTENT_ERROR);
                }
            } catch (Exception e) {
                //if exception is by interrupt then ignore, else print stack trace
                if(Thread.interrupted()) return;
                else e.printStackTrace();

                // Reached only when the interrupt flag was not set. Thread.interrupted() clears
                // that flag, and the interrupted case returns without posting anything.
                mFragmentHandler.sendEmptyMessage(ArtistOverviewTabFragment.HANDLER_CONTENT_ERROR);

            } finally {
                // Runs on every exit, including the interrupted return, so a later refreshContent
                // can start a new thread.
                mRefreshInProgress = false;
            }
        }
    }

}
