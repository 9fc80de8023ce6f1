/*
 * Shows an artist's videos as a vertical list tab on the artist page. newInstance stores the
 * artist id and item in arguments, and onCreate reads them back. onCreateAdapter builds the
 * adapter plus an ArtistVideosRequester that asks for up to 500 videos. Its results are converted
 * to playable video items before being added. The paginator set up in onRecyclerViewCreated
 * forwards to that requester, and the adapter is started and stopped along with the fragment.
 * Option clicks on a playable arrive over the event bus and open the options screen only while
 * this tab is active.
 */
package com.alsatia.encore.ui.fragments.artist_page.tabs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alsatia.android.encoreui.lists.layout_managers.EncoreLinearLayoutManager;
import com.alsatia.android.encoreui.lists.paginator.Paginate;
import com.alsatia.android.encoreui.views.EncorePlaceholderView;
import com.alsatia.android.sdk.rest.pojo.ArtistPojo;
import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.android.sdk.rest.pojo.social.SocialSubjectPojo;
import com.alsatia.encore.R;
import com.alsatia.encore.core.bus.events.PlayableOptionClickEv;
import com.alsatia.encore.core.bus.events.SelectedTabClicked;
import com.alsatia.encore.core.navigation.Navigation;
import com.alsatia.encore.ui.adapters.AbstractRecyclerAdapter;
import com.alsatia.encore.ui.adapters.ArtistVideosAdapter;
import com.alsatia.encore.ui.adapters.pojo.media.FansArtistPojo;
import com.alsatia.encore.ui.adapters.pojo.media.VideoPlayablePojo;
import com.alsatia.encore.ui.options.OptionsActivityInfo;
import com.alsatia.encore.ui.views.EncoreRecyclerView;
import com.alsatia.encore.ui.views.header2actionbar.HeaderFragment;
import com.alsatia.encore.ui.views.recycler.ArtistVideoItemsDecoration;
import com.alsatia.encore.utils.AppUtils;
import com.alsatia.encore.utils.lists.LoadMoreListener;
import com.alsatia.encore.utils.pojo.InterActivityInfo;
import com.alsatia.encore.utils.sdk.FansSdkHelper;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class ArtistVideosTabFragment
        extends ArtistPageContentFragment<PlayablePojo, ArtistVideosAdapter> {

    private static final String TAG = ArtistVideosTabFragment.class.getSimpleName();

    private static final String KEY_ITEM_ID = "key_item_id";
    private static final String KEY_ITEM = "key_item";

    String mArtistId;
    FansArtistPojo mArtist;
    private ArtistVideosAdapter mAdapter;
    private ArtistVideosRequester mLoadMoreRequester;

    /**
     * Both arguments are required. A non-Fans artist is reported through throwOrLog and, if that
     * call returns, wrapped, so the stored argument is always a FansArtistPojo.
     */
    public static ArtistVideosTabFragment newInstance(String id, ArtistPojo item) {
        if (id == null || item == null) {
            throw new IllegalArgumentException("Params can't be null");
        }

        if (!(item instanceof FansArtistPojo)) {
            AppUtils.throwOrLog(TAG, "Received item not of Fans variety");
            item = new FansArtistPojo(item);
        }

        ArtistVideosTabFragment fragment = new ArtistVideosTabFragment();

        Bundle args = new Bundle();
        args.putString(KEY_ITEM_ID, id);
        args.putParcelable(KEY_ITEM, item);
        fragment.setArguments(args);

        return fragment;
    }

    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so the id and artist are set for anything the base class does
        // during that call.
        Bundle args = getArguments();
        if (args != null) {
            mArtistId = args.getString(KEY_ITEM_ID);
            mArtist = args.getParcelable(KEY_ITEM);
        }

        super.onCreate(savedInstanceState);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        return v;
    }

    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override protected void onPlaceholderViewCreated(EncorePlaceholderView placeholderView) {
        super.onPlaceholderViewCreated(placeholderView);
        placeholderView.emptyView.setTitle(R.string.fans_catalogue_empty_videos_title);
        placeholderView.emptyView.setSubtitle(R.string.fans_catalogue_empty_videos_message);
    }

    @Override public void onStart() {
        super.onStart();
        // The adapter follows the fragment's start and stop after the base class has handled its
        // own. mAdapter is assigned in onCreateAdapter, which must have run by this point.
        mAdapter.onStart();
    }

    @Override public void onStop() {
        super.onStop();
        mAdapter.onStop();
    }

    @Override public void onDestroy() {
        super.onDestroy();
    }

    //================================================================================
    // List and list view specific logic
    //================================================================================

    @Override protected ArtistVideosAdapter onCreateAdapter(Context context) {
        mAdapter = new ArtistVideosAdapter(context, mArtist);
        mAdapter.setOnItemClickListener(new AbstractRecyclerAdapter.OnItemClickListener<PlayablePojo>() {
            @Override public void onItemClick(AbstractRecyclerAdapter adapter, View view,
                PlayablePojo item, int contentPos) {
                // Opens the detail modal with an X close icon and the current player bar
                // visibility.
                Navigation.openItemDetailsModal(view.getContext(), item,
                        new InterActivityInfo(isPlayerBarHidden(), false, false,
                        MaterialMenuDrawable.IconState.X));
            }
        });

        // The limit of 500 overrides the requester's default of 50. Because the requester treats
        // its first answer as complete, this is how many videos one load can bring in.
        mLoadMoreRequester = new ArtistVideosRequester(mArtistId, new LoadMoreListener<SocialSubjectPojo>() {
            @Override public void onMoreContent(List<SocialSubjectPojo> content, boolean hasMoreData) {
                // Skips results that arrive once the fragment is no longer added, so a late
                // response never touches a detached view.
                if(mAdapter != null && isAdded()) {
                    // Each social subject is converted to a playable video in response order. The
                    // list is sized to the response up front.
                    ArrayList<VideoPlayablePojo> videos = new ArrayList<>(content.size());
                    for (SocialSubjectPojo subject : content) {
                        videos.add(FansSdkHelper.Social.socialSubjectToVideoPlayable(subject));
                    }

                    mAdapter.addAll(videos);
                    showContent();
                }
            }

            @Override public void onRequestFailed() {
                if(mAdapter != null && isAdded()) {
                    // The error screen appears only if the list is still empty. A failure after
                    // videos are shown leaves them visible.
                    if (mAdapter.getContentItemCount() == 0) {
                        requestErrorUi();
                    }
                }
            }
        }, 500);
        return mAdapter;
    }

    @Override protected int getLayoutId() {
        return R.layout.fragment_artist_tab_videos;
    }

    @Override protected RecyclerView.LayoutManager getLayoutManager(Context context) {
        return new EncoreLinearLayoutManager(context);
    }

    @Override protected void onRecyclerViewCreated(RecyclerView recyclerView,
            RecyclerView.LayoutManager lm) {

        recyclerView.addItemDecoration(
                new ArtistVideoItemsDecoration(recyclerView.getContext(), lm));

        // Triggers loading within ten items of the end and also on an empty adapter, which is what
        // fetches the first batch.
        Paginate.with((EncoreRecyclerView) recyclerView, new Paginate.Callbacks() {
            @Override public void onLoadMore() {
                mLoadMoreRequester.onLoadMore();
            }

            @Override public boolean isLoading() {
                return mLoadMoreRequester.isLoading();
            }

            @Override public boolean hasLoadedAllItems() {
                return mLoadMoreRequester.hasLoadedAllItems();
            }
        }).setLoadingTriggerThreshold(10).setLoadMoreOnEmptyAdapter(true).build();
    }

    @Override protected void refreshContent() {
        // Goes through the requester's busy guard, so a refresh while a request is pending does
        // nothing.
        mLoadMoreRequester.onLoadMore();
    }

    @Override protected HeaderFragment getHeaderFragment() {
        return ((HeaderFragment) getParentFragment());
    }

    //================================================================================
    // Events
    //================================================================================

    @Override protected int getTabPosition() {
        // This tab's index among the artist page tabs; the photos tab uses 2.
        return 1;
    }

    @Override @Subscribe
    public void onSelectedTabClicked(SelectedTabClicked ev) {
        super.onSelectedTabClicked(ev);
    }

    @Subscribe public void onSongOptionsClick(PlayableOptionClickEv ev) {
        // Otto delivers the event to every registered subscriber, so only the tab currently shown
        // reacts and opens the options for the clicked playable.
        if (isActiveTab()) {
            Navigation.openItemOptions(getActivity(), ev.getPlayable(), new OptionsActivityInfo.Builder(isPlayerBarHidden(), false, false).build());
        }
    }
}
