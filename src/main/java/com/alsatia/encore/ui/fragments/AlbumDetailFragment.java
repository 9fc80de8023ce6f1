/*
 * Shows an album's songs below a header with cover art, artist, title and a song count, built on
 * the base detail fragment. The album arrives through newInstance's argument bundle and is read in
 * onCreate before the super call. Tapping a song, or its video through a bus event, plays the
 * adapter's whole list from that position unless the premium check says not to. Item options open
 * a separate screen whose result either removes one song or reloads the list. The header count is
 * refreshed whenever the dataset is updated or a song is removed.
 */
package com.alsatia.encore.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsatia.android.encoreui.anims.AnimHelper;
import com.alsatia.android.encoreui.views.popups.EncoreMenuItem;
import com.alsatia.android.sdk.core.EncoreSdk;
import com.alsatia.android.sdk.rest.pojo.AlbumPojo;
import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.encore.R;
import com.alsatia.encore.core.bus.events.PlayableLoadVideoEv;
import com.alsatia.encore.core.bus.events.PlayableOptionClickEv;
import com.alsatia.encore.core.data_source.user_library.AlbumSongsDataSource;
import com.alsatia.encore.core.music.player.PlayerManager;
import com.alsatia.encore.core.navigation.Navigation;
import com.alsatia.encore.storage.dbflow.data_sources.PersistableDataSource;
import com.alsatia.encore.ui.adapters.AbstractRecyclerAdapter;
import com.alsatia.encore.ui.adapters.AlbumSongsAdapter;
import com.alsatia.encore.ui.fragments.abstracts.AbstractDetailFragment;
import com.alsatia.encore.ui.options.OptionsActivityInfo;
import com.alsatia.encore.ui.options.PlayableOptionsActivity;
import com.alsatia.encore.utils.MenuUtils;
import com.alsatia.encore.utils.SortUtils;
import com.alsatia.encore.utils.picasso.EncorePicasso;
import com.alsatia.encore.utils.picasso.PicassoHelper;
import com.alsatia.encore.utils.pojo.PremiumOverviewResult;
import com.alsatia.encore.utils.sdk.FansAvailabilityHelper;
import com.alsatia.encore.utils.sdk.FansSdkHelper;
import com.alsatia.encore.utils.stats.StatsMgr;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

public class AlbumDetailFragment extends AbstractDetailFragment<AlbumSongsAdapter> {

    @SuppressWarnings("hiding")
    private static final String TAG = AlbumDetailFragment.class.getSimpleName();
    /**
     * Bundle key is prefixed with the class name, so newInstance and onCreate must use this same
     * constant.
     */
    private static final String EXTRA_KEY_ALBUM = TAG + ".album_key";
    /**
     * Passed to the options screen and matched in onActivityResult to spot its result.
     */
    private static final int OPTIONS_REQUEST_CODE = 90;

    private AlbumPojo mAlbum;

    private TextView mNumSongs;

    public static AlbumDetailFragment newInstance(AlbumPojo album) {
        AlbumDetailFragment fragment = new AlbumDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_KEY_ALBUM, album);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so mAlbum is already set during anything the base class
        // does in that call.
        mAlbum = getArguments().getParcelable(EXTRA_KEY_ALBUM);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        return view;
    }

    @Override
    public View onCreateHeaderView(LayoutInflater inflater, ViewGroup container) {
        View header = super.onCreateHeaderView(inflater, container);

        mHeaderBgView.setFadeFromCache(false);
        mHeaderBgView.setFadeTime(500);
        mHeaderBgView.setUseCustomTransition(true);

        // Loads the cover in two steps, first a request built with the flag true and then one
        // sized to the header, with the album placeholder for both and the header background view
        // as target.
        PicassoHelper.gradualLoad(EncorePicasso.get(), FansSdkHelper.Album.getCoverGradualReq(mAlbum, true),
                FansSdkHelper.Album.getCoverGradualReq(mAlbum, getHeaderSizePx()),
                R.drawable.ph_album,
                R.drawable.ph_album, this, (Target) mHeaderBgView);

        String albumArtist = FansSdkHelper.Album.getDisplayArtist(mAlbum);
        TextView artistTv = (TextView) header.findViewById(R.id.header_pretitle);
        // An album with no display artist hides the pre-title line instead of showing it blank.
        if (TextUtils.isEmpty(albumArtist)) {
            artistTv.setVisibility(View.GONE);
        } else {
            artistTv.setText(albumArtist);
            artistTv.setVisibility(View.VISIBLE);
        }
        ((TextView)header.findViewById(R.id.header_title)).setText(getTitleString());
        // Kept for updateHeaderNumSongs, which fills it once the dataset arrives.
        mNumSongs = (TextView) header.findViewById(R.id.header_subtitle);

        return header;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View view = super.onCreateContentView(inflater, container);

        return view;
    }

    @Override
    protected PersistableDataSource<PlayablePojo> onCreateDataSource() {
        return new AlbumSongsDataSource(EncoreSdk.get(), mAlbum, SortUtils.getUserSortForList(null, 4));
    }

    @Override
    protected AlbumSongsAdapter onCreateAdapter() {
        // Song rows are tinted with a color derived from the album, falling back to the album info
        // background color.
        AlbumSongsAdapter adapter = new AlbumSongsAdapter(
                FansSdkHelper.Album.getRelevantColor(mAlbum,
                        getResources().getColor(R.color.album_info_bg_color))
        );
        adapter.setOnItemClickListener(mOnSongClickListener);
        return adapter;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_album_songs;
    }

    @Override
    protected int getHeaderLayoutId() {
        return R.layout.view_album_header;
    }

    @Override
    protected void updateDataset(ArrayList<PlayablePojo> dataset) {
        // The base update runs first so the header count reads the new item count.
        super.updateDataset(dataset);
        updateHeaderNumSongs();
    }

    @Override
    public List<EncoreMenuItem> getOptionsItems() {
        ArrayList<EncoreMenuItem> globalOptions = new ArrayList<>(2);
        globalOptions.add(MenuUtils.getAddToItem());
        globalOptions.add(MenuUtils.getRefreshItem());
        return globalOptions;
    }

    @Override
    protected String getTitleString() {
        return FansSdkHelper.Album.getDisplayTitle(mAlbum);
    }

    @Override
    protected String getEmptyTitleString() {
        return getString(R.string.fans_collection_empty_album_songs);
    }

    @Override
    protected int getHeaderButtonId() {
        return R.id.header_icon;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // result code 11: the options screen removed a song
        if (requestCode == OPTIONS_REQUEST_CODE && resultCode == 11) {
            // With no item in the result, the whole list is reloaded behind a loading state rather
            // than edited locally.
            PlayablePojo item = data.getParcelableExtra(PlayableOptionsActivity.RESULT_ITEM_KEY);
            if (item != null) {
                removeFromDataset(item);
            } else {
                requestLoadingUi();
                refreshContent();
            }
        }
    }

    private void requestSongLoad(PlayablePojo playable, int contentPos, boolean video) {
        // When the premium check says the song must not load, the player is paused instead of
        // starting anything.
        PremiumOverviewResult res = FansAvailabilityHelper.showGoPremiumHelper(getActivity(), playable);
        if (!res.shouldRequestSongLoad()) {
            PlayerManager.get().pausePlayer();
        } else {
            AlbumSongsAdapter adapter = getContentAdapter();
            // Queues every adapter item and starts at contentPos; the video flag decides which
            // media type is requested.
            PlayerManager.get().setPlayablesAndPlayFrom(adapter.getItems(), contentPos,
                    FansSdkHelper.Playable.getMediaTypeHelper(playable, video));
        }
    }

    private void updateHeaderNumSongs() {
        // Skipped while the fragment isn't visible; mNumSongs is only set once the header view
        // exists.
        if (isVisible()) {
            int songs = getContentItemCount();
            setTextNumSongs(songs);
            // A count that isn't fully opaque is faded in over 500 ms, posted to the view's queue
            // so it runs after the current layout pass.
            if (mNumSongs.getAlpha() != 1) {
                mNumSongs.post(new Runnable() {
                    @Override public void run() {
                        AnimHelper.fadeIn(mNumSongs, 500L);
                    }
                });
            }
        }
    }

    private void setTextNumSongs(int songs) {
        // songs is both the plural quantity and the format argument, so 1 picks the singular form
        // and 12 the plural one; the result is parsed as HTML.
        mNumSongs.setText(Html.fromHtml(
                        getResources().getQuantityString(R.plurals.common_android_songs_num,
                                songs, songs))
        );
    }

    /**
     * Removes the song locally, lets the base class recheck for empty content, then updates the
     * header count.
     */
    private void removeFromDataset(PlayablePojo item) {
        getContentAdapter().remove(item);
        forceContentCheck();
        updateHeaderNumSongs();
    }

    @Override
    protected void onShufflePlay() {
        // Only the play is registered with stats here.
        StatsMgr.get().registerPlay(mAlbum);
    }

    @Override
    protected void onOptionClick(View v) {
        // Clicks arriving while paused are ignored.
        if (isPaused()) return;

        switch (v.getId()) {
            case 3: // "add to" menu item
                Navigation.openAddTo(getActivity(), mAlbum, getContentAdapter().getItemsCopy(), false);
                break;
            default:
                // Any id other than the "add to" item is treated as a programming error and
                // throws.
                throw new IllegalArgumentException("onOptionClick received click on an unexpected view: " + v);
        }
    }

    private final AbstractRecyclerAdapter.OnItemClickListener<PlayablePojo> mOnSongClickListener = new AbstractRecyclerAdapter.OnItemClickListener<PlayablePojo>() {
        @Override
        public void onItemClick(AbstractRecyclerAdapter adapter, View view, PlayablePojo item, int position) {
            requestSongLoad(item, position, false);
        }
    };

    @Subscribe public void onVideoClick(PlayableLoadVideoEv ev) {
        // The event's position is mapped through getContentPos before being used as the playback
        // start index.
        requestSongLoad(ev.getPlayable(), getContentAdapter().getContentPos(ev.getPosition()), true);
    }

    @Subscribe
    public void onItemOptionsClick(PlayableOptionClickEv ev) {
        // Ignored while paused, like onOptionClick.
        if (isPaused()) return;

        OptionsActivityInfo info = new OptionsActivityInfo.Builder(isPlayerHidden(), false, false)
                .calledFromAlbum(true)
                .calledFromCollectionCtx(true)
                .build();
        // Opened with this fragment and OPTIONS_REQUEST_CODE so the removal result returns to
        // onActivityResult above.
        Navigation.openItemOptions(this, ev.getPlayable(), info, true, OPTIONS_REQUEST_CODE);
    }
}
