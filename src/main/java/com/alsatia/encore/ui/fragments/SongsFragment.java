/*
 * Shows the user's library songs as a vertical list that is filled from the library data manager's
 * songs data source and placed inside a library content fragment. Tapping a row, or a bus event
 * asking for video, hands the adapter's item list and a start position to the player manager,
 * unless the go-premium check refuses it, in which case playback is paused. A
 * PlayableAdapterHelper made in onViewCreated is told about start, stop and view destruction
 * before the superclass handles them. An options click opens an options screen for a result:
 * result code 11 either removes the returned song or reloads the list. Once content is shown, a
 * pending shuffle on a parent library fragment is run after a delay.
 */
package com.alsatia.encore.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alsatia.android.encoreui.views.popups.EncoreMenuItem;
import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.encore.R;
import com.alsatia.encore.core.Encore;
import com.alsatia.encore.core.bus.events.PlayableLoadVideoEv;
import com.alsatia.encore.core.bus.events.PlayableOptionClickEv;
import com.alsatia.encore.core.bus.events.SelectedTabClicked;
import com.alsatia.encore.core.music.player.PlayerManager;
import com.alsatia.encore.core.navigation.Navigation;
import com.alsatia.encore.storage.dbflow.data_sources.PersistableDataSource;
import com.alsatia.encore.ui.adapters.AbstractListAdapter;
import com.alsatia.encore.ui.adapters.AbstractRecyclerAdapter;
import com.alsatia.encore.ui.adapters.SongsAdapter;
import com.alsatia.encore.ui.fragments.abstracts.LibraryContentFragment;
import com.alsatia.encore.ui.options.OptionsActivityInfo;
import com.alsatia.encore.ui.options.PlayableOptionsActivity;
import com.alsatia.encore.ui.search.SongSearchActivity;
import com.alsatia.encore.utils.AppUtils;
import com.alsatia.encore.utils.FeatureUtils;
import com.alsatia.encore.utils.PlayableAdapterHelper;
import com.alsatia.encore.utils.sdk.FansAvailabilityHelper;
import com.alsatia.encore.utils.sdk.FansSdkHelper;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class SongsFragment extends LibraryContentFragment<PlayablePojo,SongsAdapter> {
    /* Constants */
    private static final String             TAG                         = SongsFragment.class.getSimpleName();
    /**
     * Passed to Navigation.openItemOptions and matched in onActivityResult, so only results from
     * that options screen are handled here.
     */
    private static final int                OPTIONS_REQUEST_CODE        = 88;

    /* Members */
    private PlayableAdapterHelper mPlayableAdapterHelper;

    public static SongsFragment newInstance() {
        return new SongsFragment();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // The superclass may return no view; only when it does is the list's padding cleared to
        // zero on all four sides.
        if ( v != null ) {
            RecyclerView rv = this.getRecyclerView();
            rv.setPadding(0,0,0,0);
        }

        return v;
    }

    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Create playable adapter helper for controlling all item behavior needed
        mPlayableAdapterHelper = new PlayableAdapterHelper(this.getRecyclerView(), (AbstractListAdapter) this.getAdapter());
    }

    @Override public void onStart() {
        // Of particular importance the helper receive the onUiStart() before the fragment's onStart() is actually processed,
        // as this is where its internal onBus registration occurs. As such this is called at the very beginning of the method.
        mPlayableAdapterHelper.onUiStart();

        super.onStart();
    }

    @Override public void onStop() {
        // Notifying the helper of the onUiStop() before the fragment's onStop() is processed. This is so that the helper can do clean up such
        // as onBus registration removal before the fragment actually removes its resources, such as views.
        mPlayableAdapterHelper.onUiStop();

        super.onStop();
    }

    @Override public void onDestroyView() {
        // Notifying the helper of the onUiDestroy() before the fragment's onDestroyView() is processed. This is so that the helper can do clean up
        // as the fragment actually removes UI resources, such as views.
        mPlayableAdapterHelper.onUiDestroy();

        super.onDestroyView();
    }

    @Override public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Every row tap goes through mOnSongClickListener to requestSongLoad with video set to false.
     */
    @Override protected SongsAdapter onCreateAdapter(Context ctx) {
        SongsAdapter adapter = new SongsAdapter();
        adapter.setOnItemClickListener(mOnSongClickListener);
        return adapter;
    }

    @Override protected int getContentType() {
        return 0;
    }

    @Override protected int getLayoutId() {
        return R.layout.fragment_collection_songs;
    }

    @Override protected Class getSearchActivityClass() {
        return SongSearchActivity.class;
    }

    @Override protected RecyclerView.LayoutManager getLayoutManager(Context ctx) {
        return new LinearLayoutManager(ctx);
    }

    @Override protected PersistableDataSource<PlayablePojo> getDataSource() {
        return Encore.get().getLibraryDataManager().getSongsDS();
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    // ---------------------------------------------------------------------------------------------
    // Interface RefreshableHeader
    // ---------------------------------------------------------------------------------------------
    @Override public String getHeaderTitle() {
        return Encore.get().getAppContext().getString(R.string.common_android_header_songs);
    }
    @Override public Spanned getHeaderSubtitle(int songs, int albums, int artists) {
        return Html.fromHtml(Encore.get().getAppContext().getString(R.string.subheader_songs,
                AppUtils.getStringForLibraryTotals(getResources(), AppUtils.LibraryTabType.SONGS, songs),
                AppUtils.getStringForLibraryTotals(getResources(), AppUtils.LibraryTabType.ALBUMS, albums),
                AppUtils.getStringForLibraryTotals(getResources(), AppUtils.LibraryTabType.ARTISTS, artists)));
    }

    @Override public int[] getHeaderImgResId() {
        return getHeaderImgResIds();
    }

    /**
     * Static so it can be used without a fragment instance. Returns sixteen header drawables when
     * FeatureUtils.enableFeatureOnDevice(1) is true, otherwise a one-element array holding only
     * the first drawable.
     */
    public static int[] getHeaderImgResIds() {
        int[] headerImgs = FeatureUtils.enableFeatureOnDevice(1) ?
                new int[] { R.drawable.songs_header0,
                        R.drawable.songs_header1,
                        R.drawable.songs_header2,
                        R.drawable.songs_header3,
                        R.drawable.songs_header4,
                        R.drawable.songs_header5,
                        R.drawable.songs_header6,
                        R.drawable.songs_header7,
                        R.drawable.songs_header8,
                        R.drawable.songs_header9,
                        R.drawable.songs_header10,
                        R.drawable.songs_header11,
                        R.drawable.songs_header12,
                        R.drawable.songs_header13,
                        R.drawable.songs_header14,
                        R.drawable.songs_header15
                } :
                new int[] { R.drawable.songs_header0 };
        return headerImgs;
    }

    @Override protected void updateDataset(ArrayList<PlayablePojo> dataset) {
        super.updateDataset(dataset);
    }

    @Override protected void showContent() {
        super.showContent();

        // Only a UserLibraryFragment parent can hold a pending shuffle; for any other parent, or
        // none, nothing more happens.
        Fragment parent = getParentFragment();
        if (parent instanceof UserLibraryFragment) {
            final UserLibraryFragment libParent = (UserLibraryFragment) parent;
            if (libParent.isShufflePending()) {
                // Run the pending shuffle after a short delay
                Encore.get().getThreadedHandler().postDelayed(new Runnable() {
                    @Override public void run() {
                        libParent.requestShuffleAll(true);
                    }
                }, 500);
            }
        }
    }

    /**
     * contentPos indexes into adapter.getItems(), and the whole list is handed over with that
     * start position. The video flag only changes the media type chosen by getMediaTypeHelper.
     * When the go-premium check says no, the player is paused and no list is set.
     */
    private void requestSongLoad(PlayablePojo playable, int contentPos, boolean video) {
        // Only load the song if the go-premium check allows it, otherwise pause playback
        if (FansAvailabilityHelper.showGoPremiumHelper(getActivity(), playable).shouldRequestSongLoad()) {
            SongsAdapter adapter = getAdapter();
            PlayerManager.get().setPlayablesAndPlayFrom(adapter.getItems(), contentPos, FansSdkHelper.Playable
                    .getMediaTypeHelper(playable, video));
        } else {
            PlayerManager.get().pausePlayer();
        }
    }


    @Override protected int getTabPosition() {
        return 0;
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 11 from the options screen is acted on; other codes fall through the
        // switch with no effect.
        if (requestCode == OPTIONS_REQUEST_CODE) {
            switch (resultCode) {
                case 11:
                    PlayablePojo removed = data.getParcelableExtra(PlayableOptionsActivity.RESULT_ITEM_KEY);
                    // When the options screen returns the affected song, only that row is dropped.
                    // Without it, the loading UI is shown and the whole content is fetched again.
                    if (removed != null) {
                        removeFromDataset(removed);
                    } else {
                        requestLoadingUi();
                        refreshContent();
                    }
                    break;
            }
        }
    }

    /**
     * After the adapter drops the item, forceContentCheck asks the base class to re-check the
     * content, since the list has just shrunk.
     */
    private void removeFromDataset(PlayablePojo removed) {
        ((SongsAdapter) getAdapter()).remove(removed);
        forceContentCheck();
    }

    /*
     * ------------------
     * Listener
     * ------------------
     */
    private final AbstractRecyclerAdapter.OnItemClickListener<PlayablePojo> mOnSongClickListener = new
            AbstractRecyclerAdapter.OnItemClickListener<PlayablePojo>() {
        @Override public void onItemClick(AbstractRecyclerAdapter adapter, View view, PlayablePojo item, int position) {
            // The click position is used as the content position as is, whereas the video path
            // converts its position with getContentPos first.
            requestSongLoad(item, position, false);
        }
    };

    /*
     * ------------------
     * Bus listener
     * ------------------
     */
    @Subscribe public void onVideoClick(PlayableLoadVideoEv ev) {
        // The bus delivers this event to every subscribed tab; isCurrentlyShowingTab keeps hidden
        // tabs from starting playback. The event's position is converted with getContentPos before
        // it indexes into the item list.
        if (isCurrentlyShowingTab()) {
            requestSongLoad(ev.getPlayable(), getAdapter().getContentPos(ev.getPosition()), true);
        }
    }

    @Subscribe public void onOptionsClick(PlayableOptionClickEv ev) {
        if (isCurrentlyShowingTab()) {
            // The options screen opens for a result with OPTIONS_REQUEST_CODE and an empty array
            // of extra menu items, so its outcome comes back through onActivityResult.
            Navigation.openItemOptions(this,
                    ev.getPlayable(),
                    new OptionsActivityInfo.Builder(isPlayerBarHidden(), true, true)
                            .calledFromCollectionCtx(true).build(),
                    true,
                    OPTIONS_REQUEST_CODE,
                    new EncoreMenuItem[]{
                    });
        }
    }

    @Subscribe
    @Override public void onSelectedTabClicked(SelectedTabClicked ev) {
        super.onSelectedTabClicked(ev);
    }

}
