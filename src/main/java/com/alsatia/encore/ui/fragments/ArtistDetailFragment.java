/*
 * Shows an artist's songs under a header with the artist's cover and a song and album count, plus
 * an album picker that filters the song list. The base class hands each dataset to updateDataset,
 * which builds the album set only once per load, guarded by mDatasetInit, which refreshContent
 * clears. updateAlbums then picks a horizontal album list for several albums, a single expandable
 * cover for one, or hides the picker. Picking an album runs updateContentWithAlbum, which fades
 * the recycler out, swaps between the all-songs adapter and a newly built album adapter, and fades
 * it back in. Song clicks and video events go through requestSongLoad, which checks availability
 * and queues the shown adapter's items in the player; play events keep the album adapter's
 * highlighted row in step.
 */
package com.alsatia.encore.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsatia.android.encoreui.animations.ExpandCollapseHeightAnimation;
import com.alsatia.android.encoreui.anims.AnimHelper;
import com.alsatia.android.encoreui.interpolators.InterpolatorsHelper;
import com.alsatia.android.encoreui.views.EncoreImageView;
import com.alsatia.android.encoreui.views.popups.EncoreMenuItem;
import com.alsatia.android.encoreui.views.text.EncoreTextView;
import com.alsatia.android.sdk.core.EncoreSdk;
import com.alsatia.android.sdk.rest.pojo.AlbumPojo;
import com.alsatia.android.sdk.rest.pojo.ArtistPojo;
import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.encore.R;
import com.alsatia.encore.core.bus.events.PlayMediaEv;
import com.alsatia.encore.core.bus.events.PlayableLoadVideoEv;
import com.alsatia.encore.core.bus.events.PlayableOptionClickEv;
import com.alsatia.encore.core.data_source.user_library.ArtistSongsDataSource;
import com.alsatia.encore.core.music.player.PlayerManager;
import com.alsatia.encore.core.navigation.Navigation;
import com.alsatia.encore.storage.dbflow.data_sources.PersistableDataSource;
import com.alsatia.encore.ui.adapters.AbstractRecyclerAdapter;
import com.alsatia.encore.ui.adapters.AlbumSongsAdapter;
import com.alsatia.encore.ui.adapters.ArtistAlbumsListAdapter;
import com.alsatia.encore.ui.adapters.ArtistAllSongsAdapter;
import com.alsatia.encore.ui.fragments.abstracts.AbstractDetailFragment;
import com.alsatia.encore.ui.options.OptionsActivityInfo;
import com.alsatia.encore.ui.views.EncoreFrameLayout;
import com.alsatia.encore.utils.AppUtils;
import com.alsatia.encore.utils.Logger;
import com.alsatia.encore.utils.MenuUtils;
import com.alsatia.encore.utils.PlayableAdapterHelper;
import com.alsatia.encore.utils.SortUtils;
import com.alsatia.encore.utils.picasso.EncorePicasso;
import com.alsatia.encore.utils.picasso.PicassoHelper;
import com.alsatia.encore.utils.pojo.PremiumOverviewResult;
import com.alsatia.encore.utils.sdk.FansAvailabilityHelper;
import com.alsatia.encore.utils.sdk.FansSdkHelper;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Target;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

public class ArtistDetailFragment extends AbstractDetailFragment<ArtistAllSongsAdapter> {
    private static final String TAG = ArtistDetailFragment.class.getSimpleName();

    /**
     * Passed when opening the item options screen; onActivityResult refreshes only for a result
     * that carries this code.
     */
    private static final int OPTIONS_REQUEST_CODE = 91;

    /**
     * Duration of the album label's color animation; the single-cover expand or collapse runs 50
     * ms longer.
     */
    private static final long ALBUMS_CONTAINER_ANIM_DURATION = 350;

    /**
     * Bundle key for the artist; it is prefixed with the class name, so it differs from keys built
     * from other class names.
     */
    private static final String EXTRA_KEY_ARTIST = TAG + ".artist_key";

    private ArtistPojo mArtist;
    /**
     * Fallback color for the album label and the album adapter when an album has no relevant
     * color; it is read in onAttach, before any view or data callback here uses it.
     */
    private int mDefaultBgColor;

    private EncoreFrameLayout mAlbumsContainer;
    private ViewGroup mSingleAlbumContainer;

    private ArtistAlbumsListAdapter mAlbumsAdapter;
    private AlbumSongsAdapter mAlbumSongsAdapter;
    /**
     * Playable last highlighted in the album adapter; it is compared by stable id to skip repeat
     * selections and reset to null whenever a new album adapter is built.
     */
    private PlayablePojo mAlbumSelectedPlayable;
    private EncoreImageView mSingleAlbumCover;
    private HListView mAlbumsList;
    private EncoreTextView mSelectedLabel;
    private LinearLayout.LayoutParams mSelectedLabelLP;
    private TextView mNumSongs;
    /**
     * True while the single-album container is expanded to the cover's width; only
     * toggleSingleCoverMode flips it, and a list drag or the header opening collapse it through
     * that method.
     */
    private boolean mCoverExpanded = false;
    private Interpolator mCoverInterpolator;

    private boolean mShouldShowAlbumsContainer = true;

    /**
     * Album count from updateAlbums, with songs lacking an album left out once there are several
     * albums; it feeds the header subtitle.
     */
    private int mAlbumsCount = 0;

    /**
     * Makes the album setup in updateDataset run once per load; refreshContent clears it so the
     * next dataset rebuilds the albums.
     */
    private boolean mDatasetInit;

    /**
     * True while the all-songs adapter is in use; it picks the queue for video clicks and decides
     * whether play events update the album selection.
     */
    boolean mAllSongsMode = true;

    /**
     * Left offset that centers a cover in the album list; it stays -1 until the first album click,
     * when the list width is known.
     */
    int mListLeftOffsetToCenter = -1;

    /**
     * Stores the artist in the argument Bundle that onCreate reads back, so the fragment needs to
     * be built through this method.
     */
    public static ArtistDetailFragment newInstance(ArtistPojo artist) {
        ArtistDetailFragment fragment = new ArtistDetailFragment();

        Bundle args = new Bundle();
        args.putParcelable(EXTRA_KEY_ARTIST, artist);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mDefaultBgColor = getResources().getColor(R.color.album_info_bg_color);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getArguments() is null for a fragment not made by newInstance, and this line would then
        // throw.
        mArtist = getArguments().getParcelable(EXTRA_KEY_ARTIST);

        mAlbumsAdapter = new ArtistAlbumsListAdapter(getActivity());

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public View onCreateHeaderView(LayoutInflater inflater, ViewGroup container) {
        View header = super.onCreateHeaderView(inflater, container);

        mHeaderBgView.setFadeFromCache(false);
        mHeaderBgView.setFadeTime(500);
        mHeaderBgView.setUseCustomTransition(true);

        // The cover loads through two requests built from the same artist, with the artist
        // placeholder in both slots.
        PicassoHelper.gradualLoad(EncorePicasso.get(),
                FansSdkHelper.Artist.getCoverGradualReq(mArtist, true), FansSdkHelper.Artist.getCoverGradualReq(mArtist, false),
                R.drawable.ph_artist, R.drawable.ph_artist,
                this, (Target) mHeaderBgView);

        ((TextView)header.findViewById(R.id.header_title)).setText(getTitleString());
        // Kept for updateHeaderNumSongs, which fills it once the dataset arrives.
        mNumSongs = (TextView) header.findViewById(R.id.header_subtitle);

        return header;
    }

    /**
     * Does nothing while the fragment isn't visible; otherwise it writes the counts and, if the
     * subtitle is not fully opaque, posts a 500 ms fade-in so it runs after the current view pass.
     */
    private void updateHeaderNumSongs() {
        if (!isVisible()) {
            return;
        }

        final int songCount = getContentItemCount();
        // Clamped at zero before it reaches the plurals lookup.
        final int albumsCount = Math.max(0, mAlbumsCount);

        setTextNumSongs(songCount, albumsCount);

        if (mNumSongs.getAlpha() != 1) {
            mNumSongs.post(new Runnable() {
                @Override
                public void run() {
                    AnimHelper.fadeIn(mNumSongs, 500);
                }
            });
        }
    }

    /**
     * Fills the artist_songs_num template with plural-aware song and album strings and parses the
     * result as HTML; for example, 12 songs and 1 album take different quantity forms in each
     * lookup.
     */
    private void setTextNumSongs(int songCount, int albumsCount) {
        mNumSongs.setText(Html.fromHtml(getString(R.string.artist_songs_num,
                getResources().getQuantityString(R.plurals.common_android_songs_num, songCount, songCount),
                getResources().getQuantityString(R.plurals.common_android_albums_num, albumsCount, albumsCount))));
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View content = super.onCreateContentView(inflater, container);

        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Dragging the song list while the single cover is expanded collapses it first.
                if (mCoverExpanded && newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    toggleSingleCoverMode();
                }
            }
        });

        mAlbumsContainer = (EncoreFrameLayout) content.findViewById(R.id.albums_scroller_container);
        mAlbumsContainer.enableHeaderControl(TAG, this, true);

        mSingleAlbumContainer = (ViewGroup) content.findViewById(R.id.single_album_container);
        mSingleAlbumContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // With the header already closed the cover toggles at once; otherwise the header
                // closes with animation and the toggle waits 300 ms, so the two changes don't run
                // together.
                if (isHeaderFullyClosed()) {
                    toggleSingleCoverMode();
                } else {
                    fullyCloseHeader(true);

                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            toggleSingleCoverMode();
                        }
                    }, 300);
                }

            }
        });

        mSingleAlbumCover = (EncoreImageView) content.findViewById(R.id.single_album_cover);
        // Load settings for the single-album cover; updateAlbums loads into it later.
        mSingleAlbumCover.setUseCustomTransition(true);
        mSingleAlbumCover.setFadeFromCache(false);

        mAlbumsList = (HListView)content.findViewById(R.id.albums_list);
        mSelectedLabel = (EncoreTextView) content.findViewById(R.id.album_label);
        mSelectedLabelLP = (LinearLayout.LayoutParams) mSelectedLabel.getLayoutParams();

        // Zero-width spacers; they shift list positions by the header count, which the click
        // listener subtracts.
        mAlbumsList.addHeaderView(AppUtils.getHListSpaceView(getActivity(), 0));
        mAlbumsList.addFooterView(AppUtils.getHListSpaceView(getActivity(), 0));
        mAlbumsList.setAdapter(mAlbumsAdapter);

        // Listen to album clicks
        mAlbumsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, final View view, int position, long id) {
                // Turns the list position into an adapter index; with the one spacer header, a
                // click at position 3 is album index 2.
                final int contentPosition = position - mAlbumsList.getHeaderViewsCount();

                fullyCloseHeader(true);

                // Clicking the album that is already selected only closes the header.
                if (contentPosition == mAlbumsAdapter.getSelectedPos()) {
                    return;
                }
                mAlbumsAdapter.selectView(view, contentPosition);

                // Index 0 is handled as the all-songs entry, which restores the full adapter
                // instead of filtering.
                final boolean isAll = contentPosition == 0;
                updateContentWithAlbum((AlbumPojo) adapterView.getItemAtPosition(position), isAll, true);

                // Initialize the left offset we will need to center any item in the list if not already done
                if (mListLeftOffsetToCenter < 0) {
                    // Half the list width minus half a cover; for a 1080 px list and 300 px covers
                    // this is 540 - 150 = 390, so a cover at that left offset sits centered.
                    mListLeftOffsetToCenter = mAlbumsList.getWidth() / 2 - getResources().getDimensionPixelSize(R.dimen.artist_album_covers_size) / 2;
                }

                // Scroll to the clicked item
                mAlbumsList.smoothScrollToPositionFromLeft(position, getScrollOffsetForPosition(contentPosition));
            }
        });

        return content;
    }

    /**
     * Animates the container height: while collapsed it grows to the cover's current width, and
     * while expanded it shrinks back to artist_single_album_height. fillAfter keeps the last
     * frame. The flag flips right away rather than at the animation's end, so a second call during
     * the animation targets the other height.
     */
    private void toggleSingleCoverMode() {
        if (mCoverInterpolator == null) {
            mCoverInterpolator = InterpolatorsHelper.getFastInSlowOutInterpolator();
        }

        Animation anim = new ExpandCollapseHeightAnimation(mSingleAlbumContainer, mCoverExpanded ? getResources().getDimensionPixelSize(R.dimen.artist_single_album_height) : mSingleAlbumCover.getWidth());
        anim.setDuration(ALBUMS_CONTAINER_ANIM_DURATION + 50);
        anim.setInterpolator(mCoverInterpolator);
        anim.setFillAfter(true);
        mSingleAlbumContainer.startAnimation(anim);

        mCoverExpanded = !mCoverExpanded;
    }

    /**
     * The first item sits one divider from the left edge, the last is pinned to the right edge
     * less one cover and one divider, and every other item uses the centering offset. For a 1080
     * px list, 300 px covers and a 10 px divider, the last item lands at 770. It relies on
     * mListLeftOffsetToCenter, which the click listener sets before calling it.
     */
    private int getScrollOffsetForPosition(int contentPosition) {
        return contentPosition == 0
                ? mAlbumsList.getDividerWidth()
                : (contentPosition == mAlbumsAdapter.getCount()-1
                ? mAlbumsList.getWidth() - getResources().getDimensionPixelSize(R.dimen.artist_album_covers_size) - mAlbumsList.getDividerWidth()
                : mListLeftOffsetToCenter);
    }

    private void updateAlbums(ArrayList<PlayablePojo> dataset) {
        // The TreeSet keeps distinct albums ordered by display title; since the comparator decides
        // equality, two albums with the same display title count as one entry.
        TreeSet<AlbumPojo> albums = new TreeSet<>(new Comparator<AlbumPojo>() {
            @Override
            public int compare(AlbumPojo lhs, AlbumPojo rhs) {
                // Nulls tie with each other and sort after any album, so {B, null, A} becomes [A,
                // B, null].
                return lhs == null && rhs == null ? 0 : (lhs == null ? 1 : (rhs == null ? -1 : FansSdkHelper.Album.getDisplayTitle(lhs).compareTo(FansSdkHelper.Album.getDisplayTitle(rhs))));
            }
        });

        for (PlayablePojo playable : dataset) {
            albums.add(playable.getAlbum());
        }

        mAlbumsCount = albums.size();
        final int albumsCount = mAlbumsCount;
        if (albumsCount > 1) {
            // With more than one album, songs without an album get no list entry of their own
            albums.remove(null);
            // Counted again after null is removed, so {A, B, null} gives 3 and then 2.
            mAlbumsCount = albums.size();

            AlbumPojo[] albumsArray = new AlbumPojo[albums.size()];
            final AlbumPojo[] albumsResult = albums.toArray(albumsArray);

            mShouldShowAlbumsContainer = true;
            updateAlbumLabelMargins(false);

            mAlbumsAdapter.updateDataset(albumsResult);

            mAlbumsContainer.setVisibility(View.VISIBLE);
            mSingleAlbumCover.setVisibility(View.GONE);
            mSingleAlbumContainer.setVisibility(View.GONE);
            mAlbumsList.setVisibility(View.VISIBLE);

        } else if (albumsCount == 1) {
            // The only entry is null when no song has an album; the count then drops to 0 and the
            // container is hidden, but the cover load, label and content update below still run
            // with a null album.
            AlbumPojo singleAlbum = albums.iterator().next();

            if (singleAlbum == null) {
                mAlbumsCount = 0;
                mShouldShowAlbumsContainer = false;
                mAlbumsContainer.setVisibility(View.GONE);
            } else {
                mShouldShowAlbumsContainer = true;
                mAlbumsContainer.setVisibility(View.VISIBLE);
            }

            updateAlbumLabelMargins(true);

            PicassoHelper.gradualLoad(EncorePicasso.get(),
                    FansSdkHelper.Album.getCoverGradualReq(singleAlbum, true), FansSdkHelper.Album.getCoverGradualReq(singleAlbum, getHeaderSizePx()),
                    R.drawable.ph_album, R.drawable.ph_album,
                    this, (Target) mSingleAlbumCover);
            mSelectedLabel.setText(FansSdkHelper.Album.getDisplayTitle(singleAlbum));
            mSelectedLabel.setBackgroundColor(FansSdkHelper.Album.getRelevantColor(singleAlbum, mDefaultBgColor));

            mAlbumsList.setVisibility(View.GONE);
            mSingleAlbumCover.setVisibility(View.VISIBLE);
            mSingleAlbumContainer.setVisibility(View.VISIBLE);

            // Shows this album's songs without animation and switches the list to the album
            // adapter.
            updateContentWithAlbum(singleAlbum, false, false);
        } else {
            // An empty dataset gives an empty set, so mAlbumsCount stays 0.
            Logger.d(TAG, "This artist has no albums");
            mShouldShowAlbumsContainer = false;
            mAlbumsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Changes only the top margin on the label's own LayoutParams object and keeps the other three
     * margins as they are.
     */
    private void updateAlbumLabelMargins(boolean singleAlbumMode) {
        mSelectedLabelLP.setMargins(mSelectedLabelLP.leftMargin,
                getResources().getDimensionPixelSize(singleAlbumMode ? R.dimen.artist_single_album_label_top_margin : R.dimen.artist_multi_album_label_top_margin),
                mSelectedLabelLP.rightMargin, mSelectedLabelLP.bottomMargin);
    }

    /**
     * @param selected   The album to show; null keeps every song of the artist
     * @param allSongs   True to show the adapter with all of the artist's songs
     * @param fromUser   True to animate the change
     */
    private void updateContentWithAlbum(final AlbumPojo selected, final boolean allSongs, boolean fromUser) {
        // Set at once, even though the adapter swap below may be delayed, so events arriving
        // during the fade already use the new mode.
        this.mAllSongsMode = allSongs;

        mSelectedLabel.setText(FansSdkHelper.Album.getDisplayTitle(selected));

        // Does the album have a relevant color?
        final int color = FansSdkHelper.Album.getRelevantColor(selected, mDefaultBgColor);

        long animDelay = 0;
        // For a user pick, the label color animates from its current background (or the default if
        // that is not a ColorDrawable) and the list fades out over 200 ms; the 200 ms delay on the
        // swap matches that fade. Without a user pick the swap is still posted, with no delay.
        if (fromUser) {
            animDelay = 200;
            AnimHelper.setViewBackgroundColorAnimated(mSelectedLabel, getBackgroundColorHelper(mSelectedLabel, mDefaultBgColor), color, ALBUMS_CONTAINER_ANIM_DURATION);
            mRecyclerView.animate().alpha(0).setDuration(200);
        } else {
            mSelectedLabel.setBackgroundColor(color);
        }

        // Swap the adapter once the list has faded out
        mRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (allSongs) {
                    mRecyclerView.setAdapter(getContentAdapter());
                } else {
                    // Cleared so setAlbumPlayableAsSelected below doesn't skip the current song
                    // because it matches the previous adapter's selection.
                    mAlbumSelectedPlayable = null;
                    // A new album adapter is built on every pick, from the current dataset
                    // filtered to this album and sorted by track number; the current player item
                    // is highlighted before it is attached.
                    mAlbumSongsAdapter = new AlbumSongsAdapter(FansSdkHelper.Album.getRelevantColor(selected, mDefaultBgColor), filterAlbumSongs(selected, getDataSource().getDataset()));
                    mAlbumSongsAdapter.setOnItemClickListener(mOnAlbumSongClickListener);
                    setAlbumPlayableAsSelected(PlayerManager.get().getCurrentPlayable());
                    mRecyclerView.setAdapter(mAlbumSongsAdapter);
                }

                // Each swap starts the list back at the top.
                mRecyclerView.getLayoutManager().scrollToPosition(0);

                if (fromUser) {
                    mRecyclerView.animate().alpha(1).setDuration(200);
                }
            }
        }, animDelay);

    }

    /**
     * A null album keeps every song; otherwise the album is matched with equals. The result is a
     * new list sorted by track number, and the input list is left unchanged.
     */
    private ArrayList<PlayablePojo> filterAlbumSongs(AlbumPojo selected, ArrayList<PlayablePojo> dataset) {
        ArrayList<PlayablePojo> albumSongs = new ArrayList<>();
        for (PlayablePojo playable : dataset) {
            if ((selected == null || selected.equals(playable.getAlbum()))) {
                albumSongs.add(playable);
            }
        }
        Collections.sort(albumSongs, mAlbumSongsSort);
        return albumSongs;
    }

    /**
     * Sorts album songs by their track number
     */
    private final Comparator<PlayablePojo> mAlbumSongsSort = new Comparator<PlayablePojo>() {
        @Override
        public int compare(PlayablePojo lhs, PlayablePojo rhs) {
            // Ascending by getNumber, with equal numbers treated as ties; track 3 against track 7
            // gives -1. Collections.sort is stable, so tied songs keep their dataset order.
            return lhs.getNumber() == rhs.getNumber() ? 0 : (lhs.getNumber() > rhs.getNumber() ? 1 : -1);
        }
    };

    @Override
    protected PersistableDataSource<PlayablePojo> onCreateDataSource() {
        return new ArtistSongsDataSource(EncoreSdk.get(), mArtist, SortUtils.getDefaultSortForList(5));
    }

    @Override
    protected ArtistAllSongsAdapter onCreateAdapter() {
        // Clicks in this adapter queue the full all-songs list.
        ArtistAllSongsAdapter adapter = new ArtistAllSongsAdapter();
        adapter.setOnItemClickListener(mOnAllSongsSongClickListener);
        return adapter;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_artist_songs;
    }

    @Override
    protected int getContentViewId() {
        return R.id.content_container;
    }

    @Override
    protected int getHeaderLayoutId() {
        return R.layout.view_artist_header;
    }

    private final AbstractRecyclerAdapter.OnItemClickListener<PlayablePojo> mOnAllSongsSongClickListener = new AbstractRecyclerAdapter.OnItemClickListener<PlayablePojo>() {
        @Override
        public void onItemClick(AbstractRecyclerAdapter adapter, View view, PlayablePojo playable, int position) {
            // The last flag picks the queue: true means the all-songs adapter's items.
            requestSongLoad(playable, position, false, true);
        }
    };

    private final AbstractRecyclerAdapter.OnItemClickListener<PlayablePojo> mOnAlbumSongClickListener = new AbstractRecyclerAdapter.OnItemClickListener<PlayablePojo>() {
        @Override
        public void onItemClick(AbstractRecyclerAdapter adapter, View view, PlayablePojo playable, int position) {
            // Queues only the songs of the album adapter currently shown.
            requestSongLoad(playable, position, false, false);
        }
    };

    @Override
    protected String getEmptyTitleString() {
        return getString(R.string.fans_collection_empty_artist_songs);
    }

    @Override
    protected int getHeaderButtonId() {
        return R.id.header_icon;
    }

    @Override
    protected void updateDataset(ArrayList<PlayablePojo> dataset) {
        super.updateDataset(dataset);
        // The highlighted toolbar option is visible only while the content adapter holds items.
        getToolbarHelper().setHighlightedOptionVisibility(getContentAdapter().getContentItemCount() > 0, true);

        // Only the first dataset after creation or a refresh rebuilds albums, the header count and
        // the album selection; later datasets only reach the base class and showContent.
        if (!mDatasetInit) {
            mDatasetInit = true;
            updateAlbums(dataset);
            updateHeaderNumSongs();

            // Set the proper content according to the albums and the selected album
            int selectedAlbumPos = mAlbumsAdapter.getSelectedPos();

            // The previous selection is clamped to the last album, so selected index 5 with 3
            // albums becomes 2; a negative index, including -1 from an empty adapter, skips the
            // content update.
            if (selectedAlbumPos >= mAlbumsAdapter.getCount()) {
                selectedAlbumPos = mAlbumsAdapter.getCount() -1;
            }
            if (selectedAlbumPos >= 0) {
                updateContentWithAlbum(mAlbumsAdapter.getItem(selectedAlbumPos), selectedAlbumPos == 0, false);
            }
        }
        showContent();
    }

    ///////////////////////////////////////////////////////////////////////////
    //  TOOLBAR
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public List<EncoreMenuItem> getOptionsItems() {
        // Two entries: add-to and refresh.
        ArrayList<EncoreMenuItem> globalOptions = new ArrayList<>(2);
        globalOptions.add(MenuUtils.getAddToItem());
        globalOptions.add(MenuUtils.getRefreshItem());
        return globalOptions;
    }

    ///////////////////////////////////////////////////////////////////////////
    //  SONG CLICK
    ///////////////////////////////////////////////////////////////////////////

    private void requestSongLoad(final PlayablePojo playable, final int contentPos, boolean video, boolean allSongs) {
        // check the availability
        final PremiumOverviewResult res = FansAvailabilityHelper.showGoPremiumHelper(getActivity(), playable);
        // When the availability check says not to load, the player is paused and nothing is
        // queued.
        if (!res.shouldRequestSongLoad()) {
            PlayerManager.get().pausePlayer();
            return;
        }

        final List<? extends PlayablePojo> queue;
        // The album adapter is used only when allSongs is false, which happens from the album
        // click listener or a video click outside all-songs mode.
        if (allSongs) {
            queue = ((ArtistAllSongsAdapter)getContentAdapter()).getItems();
        } else {
            queue = mAlbumSongsAdapter.getItems();
        }

        // Starts playback at contentPos within the chosen queue, with the media type taken from
        // the video flag.
        PlayerManager.get().setPlayablesAndPlayFrom(queue, contentPos, FansSdkHelper.Playable.getMediaTypeHelper(playable, video));
    }

    ///////////////////////////////////////////////////////////////////////////
    //  REFRESH
    ///////////////////////////////////////////////////////////////////////////

    @Override
    protected void refreshContent() {
        // Cleared first so the reload's updateDataset runs the album setup again.
        mDatasetInit = false;

        try {
            // getActivity() returns null once the fragment is detached, and the call would then
            // throw.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getToolbarHelper().setHighlightedOptionVisibility(false, true);
                }
            });
        } catch (Exception e) {
            // The activity may already be gone
        }

        super.refreshContent();
    }

    @Override
    protected String getTitleString() {
        // The header title comes from the artist's name.
        return mArtist.getName();
    }

    @Override
    protected void onHeaderOpened() {
        super.onHeaderOpened();

        // Opening the header collapses an expanded single cover.
        if (mCoverExpanded) {
            toggleSingleCoverMode();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    //  PLAYBACK CALLBACKS
    ///////////////////////////////////////////////////////////////////////////

    private void setAlbumPlayableAsSelected(final PlayablePojo playable) {
        // Nothing to update until an album adapter exists.
        if (mAlbumSongsAdapter == null) {
            return;
        }

        // A song with the same stable id is skipped; a song not found in this album clears every
        // selection. The playable is remembered in both cases.
        if (!FansSdkHelper.AlsatiaMedia.areStableIdsEqual(mAlbumSelectedPlayable, playable)) {
            int position = PlayableAdapterHelper.indexOf(mAlbumSongsAdapter, playable);
            if (position >= 0) {
                mAlbumSongsAdapter.setSelected(position, true, true);
            } else {
                mAlbumSongsAdapter.clearSelections();
            }
            mAlbumSelectedPlayable = playable;
        }
    }

    /**
     * Returns the ColorDrawable's color and otherwise the default, including when the background
     * is null, since instanceof is false for null.
     */
    private int getBackgroundColorHelper(View view, int defaultColor) {
        Drawable background = view.getBackground();
        return background instanceof ColorDrawable
                ? ((ColorDrawable)background).getColor()
                : defaultColor;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request or result codes get only the base handling.
        if (requestCode == OPTIONS_REQUEST_CODE && resultCode == 11) {
            refreshContent();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    //  TOOLBAR EVENTS
    ///////////////////////////////////////////////////////////////////////////

    @Override
    protected void onOptionClick(View v) {
        // Clicks are ignored while paused; any id the switch doesn't list throws.
        if (!isPaused()) {
            switch (v.getId()) {
                case 3:
                    // Passes the all-songs adapter's items, whatever album is selected.
                    Navigation.openAddTo(getActivity(), mArtist, ((ArtistAllSongsAdapter) getContentAdapter()).getItemsCopy(), false);
                    break;

                default:
                    throw new IllegalArgumentException("onOptionClick received click on an unexpected view: " + v);
            }
        }
    }

    @Subscribe
    public void onSongPlay(PlayMediaEv ev) {
        // In all-songs mode play events don't touch the album adapter.
        if (!mAllSongsMode) {
            setAlbumPlayableAsSelected(ev.getSong());
        }
    }

    @Subscribe
    public void onVideoClick(PlayableLoadVideoEv ev) {
        // The event position is turned into a content position through the all-songs adapter,
        // while mAllSongsMode picks the queue.
        requestSongLoad(ev.getPlayable(), getContentAdapter().getContentPos(ev.getPosition()), true, mAllSongsMode);
    }

    @Subscribe
    public void onPlayableOptionsClick(PlayableOptionClickEv ev) {
        if (!isPaused()) {
            // Opened with OPTIONS_REQUEST_CODE so onActivityResult can refresh the list; the
            // options carry the artist's stable id and mark a collection context.
            Navigation.openItemOptions(this, ev.getPlayable(), new OptionsActivityInfo.Builder(isPlayerHidden(), false, false)
                    .calledFromStableArtistId(FansSdkHelper.AlsatiaMedia.getStableIdHelper(mArtist))
                    .calledFromCollectionCtx(true)
                    .build(), true, OPTIONS_REQUEST_CODE);
        }
    }
}
