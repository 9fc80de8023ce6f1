/*
 * Shows the song list for one tag inside a parent header fragment. The tag comes in through the
 * arguments bundle and is read in onCreate, and onViewCreated builds the adapter helper and
 * schedules the first load. The load fetches the tag's list through ListsApiHelper and feeds the
 * result to updateDataset, or shows the error UI if it fails. Row taps and video events from the
 * bus both go through requestSongLoad, which checks availability before handing the whole list to
 * PlayerManager. The parent fragment must be a HashtagSelectionFragment, since both
 * getHeaderFragment and isPlayerBarHidden cast it.
 */
package com.alsatia.encore.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alsatia.android.encoreui.lists.layout_managers.EncoreLinearLayoutManager;
import com.alsatia.android.encoreui.views.EncorePlaceholderView;
import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.encore.R;
import com.alsatia.encore.core.bus.EventBus;
import com.alsatia.encore.core.bus.events.PlayableLoadVideoEv;
import com.alsatia.encore.core.bus.events.PlayableOptionClickEv;
import com.alsatia.encore.core.music.player.PlayerManager;
import com.alsatia.encore.core.navigation.Navigation;
import com.alsatia.encore.ui.adapters.AbstractListAdapter;
import com.alsatia.encore.ui.adapters.AbstractRecyclerAdapter;
import com.alsatia.encore.ui.adapters.HashtagSongsAdapter;
import com.alsatia.encore.ui.adapters.SongsAdapter;
import com.alsatia.encore.ui.fragments.abstracts.ListContentFragment;
import com.alsatia.encore.ui.options.OptionsActivityInfo;
import com.alsatia.encore.ui.views.header2actionbar.HeaderFragment;
import com.alsatia.encore.utils.ContentSwitcher;
import com.alsatia.encore.utils.PlayableAdapterHelper;
import com.alsatia.encore.utils.RecyclerHelper;
import com.alsatia.encore.utils.callbacks.AbsCallback;
import com.alsatia.encore.utils.pojo.PremiumOverviewResult;
import com.alsatia.encore.utils.sdk.FansAvailabilityHelper;
import com.alsatia.encore.utils.sdk.FansSdkHelper;
import com.alsatia.encore.utils.sdk.FansTagPojo;
import com.alsatia.encore.utils.sdk.ListsApiHelper;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class HashtagListFragment extends ListContentFragment<PlayablePojo, HashtagSongsAdapter> {

    //======================================================================================
    // STATIC
    //======================================================================================

    private static final String KEY_TAG = HashtagListFragment.class.getCanonicalName() + ".key_tag";

    //======================================================================================
    // FIELDS
    //======================================================================================

    FansTagPojo mItem;
    /**
     * Created in onViewCreated, which runs before onStart, so the onStart, onStop and
     * onDestroyView calls always find it set.
     */
    private PlayableAdapterHelper mPlayableAdapterHelper;
    /**
     * Kept in a field so onDestroyView can cancel the delayed first load if the view goes away
     * before it runs.
     */
    private Runnable mRefreshRunnable;


    //======================================================================================
    // OVERRIDDEN METHODS
    //======================================================================================

    public static HashtagListFragment newInstance(FansTagPojo tag) {
        // The tag travels as a Parcelable in the arguments, so it is still there when the system
        // recreates the fragment; onCreate reads it back under the same key.
        HashtagListFragment fragment = new HashtagListFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_TAG, tag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // If there are no arguments, mItem stays null and that null is what refreshContent passes
        // to getListForTag.
        final Bundle arguments = getArguments();
        if (arguments != null) {
            mItem = arguments.getParcelable(KEY_TAG);
        }

        super.onCreate(savedInstanceState);
    }
    @Override
    public void onStart() {
        // The Otto subscribers below only receive video and option events between this register
        // and the unregister in onStop.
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
        // getView() can be null at this point, so it is checked before removing the pending
        // refresh.
        if (getView() != null && mRefreshRunnable != null) {
            getView().removeCallbacks(mRefreshRunnable);
        }
        super.onDestroyView();
    }

    @Override
    protected HashtagSongsAdapter onCreateAdapter(Context context) {
        HashtagSongsAdapter fansListAdapter = new HashtagSongsAdapter();
        // Plain row taps always request audio (video false); video playback only comes in through
        // onVideoClick.
        fansListAdapter.setOnItemClickListener(new AbstractRecyclerAdapter.OnItemClickListener<PlayablePojo>() {
            @Override
            public void onItemClick(AbstractRecyclerAdapter adapter, View view, PlayablePojo item, int contentPos) {
                requestSongLoad(item, contentPos, false);
            }
        });
        return fansListAdapter;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_hashtag_selection_list;
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager(Context context) {
        return new EncoreLinearLayoutManager(context);
    }
    @Override
    protected RecyclerView.ItemAnimator getRecyclerItemAnimator() {
        return RecyclerHelper.getDefaultItemAnimator(false);
    }

    @Override
    protected void onRecyclerViewCreated(RecyclerView recyclerView, RecyclerView.LayoutManager layoutManager) {
    }

    @Override
    protected void onPlaceholderViewCreated(EncorePlaceholderView placeholderView) {
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is cast to AbstractListAdapter because that is the type the helper takes.
        mPlayableAdapterHelper = new PlayableAdapterHelper(getRecyclerView(), (AbstractListAdapter) getAdapter());

        // Loads the content after a short delay
        mRefreshRunnable = new Runnable() {
            @Override
            public void run() {
                refreshContent();
            }
        };
        // The first load runs 600 ms after the view is created, posted on the view itself.
        view.postDelayed(mRefreshRunnable, 600);
    }

    @Override
    protected void refreshContent() {
        // The loading UI stays up until the callback switches to either the dataset or the error
        // UI.
        requestLoadingUi();
        ListsApiHelper.getListForTag(mItem, new AbsCallback<ArrayList<PlayablePojo>>() {
            @Override
            public void onSuccess(ArrayList<PlayablePojo> data) {
                updateDataset(data);
            }

            @Override
            public void onFailure() {
                requestErrorUi();
            }
        });
    }

    @Override
    protected HeaderFragment getHeaderFragment() {
        // Throws ClassCastException if the parent is not a HeaderFragment.
        return (HeaderFragment) getParentFragment();
    }

    @Nullable
    @Override
    protected ContentSwitcher.TabVisibilityProvider getTabVisibilityProvider() {
        // No tab visibility provider is used for this list.
        return null;
    }

    //======================================================================================
    // METHODS
    //======================================================================================

    public ArrayList<PlayablePojo> getDataset(){
        // Returns the adapter's current items, so the result is whatever the last updateDataset
        // delivered.
        return getAdapter().getItems();
    }

    private void requestSongLoad(PlayablePojo playable, int contentPos, boolean video) {
        // The helper decides from the playable whether playback may go ahead; when it may not, any
        // current playback is paused instead.
        PremiumOverviewResult res = FansAvailabilityHelper.showGoPremiumHelper(getActivity(), playable);
        if(!res.shouldRequestSongLoad()){
            PlayerManager.get().pausePlayer();
        }else{

            // The whole list is queued with contentPos as the start index, so the player continues
            // through the tag's songs after the chosen one.
            SongsAdapter adapter = getAdapter();

            // We can now try setting the playable as it's not a premium or a selected one
            PlayerManager.get().setPlayablesAndPlayFrom(adapter.getItems(),
                    contentPos, FansSdkHelper.Playable.getMediaTypeHelper(playable, video));
        }
    }
    @Override
    protected void updateDataset(ArrayList<PlayablePojo> dataset) {
        // Only delegates to the base implementation.
        super.updateDataset(dataset);
    }


    // ======================================================================================
    // LISTENERS
    // ======================================================================================

    @Subscribe
    public void onVideoClick(PlayableLoadVideoEv ev) {
        // Converts the event's adapter position into a content position, matching the contentPos
        // the click listener passes.
        requestSongLoad(ev.getPlayable(), getAdapter().getContentPos(ev.getPosition()), true);
    }

    @Subscribe
    public void onOptionsClick(PlayableOptionClickEv ev) {
        // The options screen is told whether the player bar is hidden; -1 is passed as the last
        // argument.
        Navigation.openItemOptions(this, ev.getPlayable(),
                new OptionsActivityInfo.Builder(isPlayerBarHidden(), false, false).build(),
                -1);
    }

    private boolean isPlayerBarHidden() {
        // Asks the parent fragment, which must be a HashtagSelectionFragment or this cast throws.
        return ((HashtagSelectionFragment) getParentFragment()).isPlayerBarHidden();
    }
}
