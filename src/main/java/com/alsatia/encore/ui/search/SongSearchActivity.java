package com.alsatia.encore.ui.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.alsatia.android.encoreui.data_sources.ListDataSource;
import com.alsatia.android.encoreui.search.SearchAdapter;
import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.encore.R;
import com.alsatia.encore.core.Encore;
import com.alsatia.encore.core.bus.EventBus;
import com.alsatia.encore.core.bus.events.PlayableLoadVideoEv;
import com.alsatia.encore.core.bus.events.PlayableOptionClickEv;
import com.alsatia.encore.core.music.player.PlayerManager;
import com.alsatia.encore.core.navigation.Navigation;
import com.alsatia.encore.ui.options.OptionsActivityInfo;
import com.alsatia.encore.ui.search.adapters.SongSearchAdapter;
import com.alsatia.encore.utils.pojo.PremiumOverviewResult;
import com.alsatia.encore.utils.sdk.FansAvailabilityHelper;
import com.alsatia.encore.utils.sdk.FansSdkHelper;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

/**
 * Search screen over songs. Content comes from the playables extra when present, otherwise from
 * the library songs data source.
 */
public class SongSearchActivity extends SearchModalActivity<PlayablePojo> {
    private static final String TAG = SongSearchActivity.class.getSimpleName();
    public static final String EXTRA_KEY_PLAYABLES_ARRAY = TAG + ".key_playables_array";
    public static final String EXTRA_KEY_OUTWARDS_ANIMATE_TOOLBAR_EXIT = TAG + ".animate_toolbar_exit";

    boolean mOutwardsAnimateExit;
    ArrayList<PlayablePojo> mSearchableContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mOutwardsAnimateExit = getIntent().getBooleanExtra(EXTRA_KEY_OUTWARDS_ANIMATE_TOOLBAR_EXIT, false);

        //in search activity we don't want the list divider
        getListView().setDividerHeight(0);

        //click listeners
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PlayablePojo toPlay = (PlayablePojo) parent.getItemAtPosition(position);
                requestSongLoad(toPlay,false);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while resumed, so option and video click events reach just the
        // foreground instance. Keep this paired with the unregister in onPause.
        EventBus.get().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.get().unregister(this);
    }

    @Override
    protected ListDataSource<PlayablePojo> getDataSource() {

        // The data source is used only without the playables extra. With the extra it returns null
        // and the content comes from the extra alone.
        if (!getIntent().hasExtra(EXTRA_KEY_PLAYABLES_ARRAY)){
            return Encore.get().getLibraryDataManager().getSongsDS();
        }

        return null;
    }

    @Override
    protected SearchAdapter getSearchableContentAdapter() {
        // This must run before the adapter is built, because the adapter wraps mSearchableContent
        // and playback indexes into it.
        initSearchableContent(getIntent());
        return new SongSearchAdapter(this, mSearchableContent);
    }

    /**
     * The extra wins whenever its key exists, even if its list is null. After this method,
     * mSearchableContent is never null, just possibly empty.
     */
    private void initSearchableContent(Intent intent){
        if (intent.hasExtra(EXTRA_KEY_PLAYABLES_ARRAY)){
            //get searchable content from extra
            mSearchableContent = intent.getParcelableArrayListExtra(EXTRA_KEY_PLAYABLES_ARRAY);
        } else {
            mSearchableContent = getDataSourceContent();
        }

        //in case null, just initialize empty collection
        if (mSearchableContent == null){
            mSearchableContent = new ArrayList<>(0);
        }
    }

    /**
     * If the premium helper declines the load, the player is paused and the screen stays open.
     * Otherwise playback starts from the full content list and the screen closes.
     */
    private void requestSongLoad(final PlayablePojo playable, final boolean video) {
        final PremiumOverviewResult res = FansAvailabilityHelper.showGoPremiumHelper(this, playable);

        if (!res.shouldRequestSongLoad()){
            //pause the playing song while the parent dialog is alive
            PlayerManager.get().pausePlayer();
        } else {
            //determine index of selected playable in original collection
            //in order to play the correct song
            int contentPos = getSearchAdapter().getPositionOnOriginalContent(playable);

            //request player load with the index of the song that was selected
            //use the media type helper to determine media type to get right content
            PlayerManager.get().setPlayablesAndPlayFrom(mSearchableContent, contentPos,
                    FansSdkHelper.Playable.getMediaTypeHelper(playable, video));

            dismissKeyboard();

            //finish after the keyboard has hidden so the animation looks nice and smooth
            getListView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 250);
        }
    }

    @Override
    protected String getSearchHint() {
        return getString(R.string.fans_collection_search_songs);
    }

    @Subscribe
    public void onOptionsClick(PlayableOptionClickEv ev){
        //this listener only exists for the instance from which we came (so other collection lists won't receive calls from other instances)
        if (!isPaused()){
            dismissKeyboard();
            //user left search screen and is not coming back
            onUserLeftSearchScreenHint(true);

            Navigation.openItemOptions(this, ev.getPlayable(),
                    new OptionsActivityInfo.Builder(getPlayerBar().isHidden(), true , false)
                            .calledFromCollectionCtx(true)
                            .build(), true);
        }
    }

    @Subscribe
    public void onVideoClick(PlayableLoadVideoEv ev){
        // The true flag makes the media type helper pick video content for this playable.
        requestSongLoad(ev.getPlayable(),true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter registered itself on the bus in its constructor. Only SongSearchAdapter
        // exposes stopAndCleanUp here.
        SearchAdapter searchAdapter = getSearchAdapter();
        if (searchAdapter instanceof SongSearchAdapter){
            //this nasty little thing is needed to unregister from the bus
            ((SongSearchAdapter) searchAdapter).stopAndCleanUp();
        }
    }
}
