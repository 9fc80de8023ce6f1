/*
 * Shows an artist's photos as a grid tab on the artist page and loads more pages as the user
 * scrolls. newInstance packs the artist id and item into arguments, and onCreate unpacks them.
 * onCreateAdapter builds both the adapter and an ArtistPhotosRequester whose listener appends
 * results. The paginator set up in onRecyclerViewCreated reaches that requester through
 * mLoadMoreRequester, which exists only once onCreateAdapter has run. The column count is read in
 * onAttach and drives both the grid layout and how early the next page is fetched.
 */
package com.alsatia.encore.ui.fragments.artist_page.tabs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alsatia.android.encoreui.lists.EncoreGridLayoutManager;
import com.alsatia.android.encoreui.lists.paginator.Paginate;
import com.alsatia.android.encoreui.utils.ConversionUtils;
import com.alsatia.android.encoreui.views.EncorePlaceholderView;
import com.alsatia.android.sdk.rest.pojo.ArtistPojo;
import com.alsatia.android.sdk.rest.pojo.social.post.PhotoSocialPostPojo;
import com.alsatia.encore.R;
import com.alsatia.encore.core.bus.events.SelectedTabClicked;
import com.alsatia.encore.core.navigation.Navigation;
import com.alsatia.encore.ui.adapters.AbstractRecyclerAdapter;
import com.alsatia.encore.ui.adapters.ArtistPhotosAdapter;
import com.alsatia.encore.ui.adapters.pojo.media.FansArtistPojo;
import com.alsatia.encore.ui.views.EncoreRecyclerView;
import com.alsatia.encore.ui.views.header2actionbar.HeaderFragment;
import com.alsatia.encore.ui.views.recycler.GridSpaceItemDecoration;
import com.alsatia.encore.utils.AppUtils;
import com.alsatia.encore.utils.lists.LoadMoreListener;
import com.alsatia.encore.utils.pojo.InterActivityInfo;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.squareup.otto.Subscribe;

import java.util.List;

public class ArtistPhotosTabFragment
        extends ArtistPageContentFragment<PhotoSocialPostPojo, ArtistPhotosAdapter> {

    private static final String TAG = ArtistPhotosTabFragment.class.getSimpleName();

    private static final String KEY_ITEM_ID = "key_item_id";
    private static final String KEY_ITEM = "key_item";

    String mArtistId;
    FansArtistPojo mArtist;
    private ArtistPhotosAdapter mAdapter;
    ArtistPhotosRequester mLoadMoreRequester;

    private int mPhotosSpanCount;

    /**
     * Both arguments are required. A plain ArtistPojo is reported through throwOrLog and, if that
     * call returns, wrapped as a FansArtistPojo, so the stored parcelable is always the Fans type.
     */
    public static ArtistPhotosTabFragment newInstance(String id, ArtistPojo item) {
        if (id == null || item == null) {
            throw new IllegalArgumentException("Params can't be null");
        }

        if (!(item instanceof FansArtistPojo)) {
            AppUtils.throwOrLog(TAG, "Received item not of Fans variety");
            item = new FansArtistPojo(item);
        }

        ArtistPhotosTabFragment fragment = new ArtistPhotosTabFragment();

        Bundle args = new Bundle();
        args.putString(KEY_ITEM_ID, id);
        args.putParcelable(KEY_ITEM, item);
        fragment.setArguments(args);

        return fragment;
    }

    @Override public void onAttach(Activity activity) {
        // Read before super.onAttach so the column count is ready for getLayoutManager and for the
        // paginator threshold.
        mPhotosSpanCount = activity.getResources().getInteger(R.integer.columns_artist_photos);
        super.onAttach(activity);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        // The fields are filled before super.onCreate, so any base-class work started there sees
        // the artist id and item. args is null only if the fragment was not built through
        // newInstance.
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
        placeholderView.emptyView.setTitle(R.string.fans_catalogue_empty_photos_title);
        placeholderView.emptyView.setSubtitle(R.string.fans_catalogue_empty_photos_message);
    }

    @Override public void onStart() {
        super.onStart();
    }

    @Override public void onStop() {
        super.onStop();
    }

    @Override public void onDestroy() {
        super.onDestroy();
    }

    //================================================================================
    // List and list view specific logic
    //================================================================================


    @Override protected ArtistPhotosAdapter onCreateAdapter(Context context) {
        mAdapter = new ArtistPhotosAdapter(context, mArtist);
        mAdapter.setOnItemClickListener(new AbstractRecyclerAdapter.OnItemClickListener<PhotoSocialPostPojo>() {

            @Override public void onItemClick(AbstractRecyclerAdapter adapter, View view,
                PhotoSocialPostPojo item, int contentPos) {
                // Opens the detail modal with an X close icon and passes along whether the player
                // bar is hidden.
                Navigation.openItemDetailsModal(view.getContext(), item,
                        new InterActivityInfo(isPlayerBarHidden(), false, false,
                        MaterialMenuDrawable.IconState.X));
            }
        });

        // Created here rather than in onCreate, so it comes into being together with the adapter.
        // The paginator callbacks below call straight into it.
        mLoadMoreRequester = new ArtistPhotosRequester(mArtistId, new LoadMoreListener<PhotoSocialPostPojo>() {

            @Override public void onMoreContent(List<PhotoSocialPostPojo> content, boolean hasMoreData) {
                // Responses can arrive after the fragment is detached, so results are dropped
                // unless it is still added. The hasMoreData flag is ignored here because the
                // paginator asks the requester directly.
                if(mAdapter != null && isAdded()) {
                    mAdapter.addAll(content);
                    showContent();
                }
            }

            @Override public void onRequestFailed() {
                if(mAdapter != null && isAdded()) {
                    // The error screen is shown only when nothing is listed. Once photos are on
                    // screen, a failed page leaves them in place.
                    if (mAdapter.getContentItemCount() == 0) {
                        requestErrorUi();
                    }
                }
            }
        });
        return mAdapter;
    }

    @Override protected int getLayoutId() {
        return R.layout.fragment_artist_tab_photos;
    }

    @Override protected RecyclerView.LayoutManager getLayoutManager(Context context) {
        final EncoreGridLayoutManager gridLayoutManager = new EncoreGridLayoutManager(context,
            mPhotosSpanCount);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override public int getSpanSize(int position) {
                // Header and footer rows take the full row width, while every photo takes one
                // cell. With 3 columns, a header spans all 3.
                return isHeaderOrFooter(position) ? gridLayoutManager.getSpanCount() : 1;
            }
        });
        return gridLayoutManager;
    }

    @Override
    protected void onRecyclerViewCreated(RecyclerView recyclerView, RecyclerView.LayoutManager lm) {
        // Spacing of 1dp and 2dp, converted to pixels for the device's density.
        int w = ConversionUtils.convertDpToPx(1f, recyclerView.getContext());
        int h = ConversionUtils.convertDpToPx(2f, recyclerView.getContext());
        recyclerView.addItemDecoration(new GridSpaceItemDecoration(lm, true, true, w, w, h, h));

        // Loading starts when the user is within three rows of the end; with 3 columns the
        // threshold is 9 items. Loading also runs on an empty adapter, which is what fetches the
        // first page.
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
        }).setLoadingTriggerThreshold(mPhotosSpanCount * 3).setLoadMoreOnEmptyAdapter(true)
            .build();
    }

    @Override protected void refreshContent() {
        // Goes through the requester's busy guard, so it does nothing while a request is pending.
        // Otherwise it fetches the page after the stored cursor rather than starting over.
        mLoadMoreRequester.onLoadMore();
    }

    @Override protected HeaderFragment getHeaderFragment() {
        return ((HeaderFragment) getParentFragment());
    }

    //================================================================================
    // Events
    //================================================================================

    @Override protected int getTabPosition() {
        // This tab's index among the artist page tabs; the videos tab uses 1.
        return 2;
    }

    @Subscribe @Override public void onSelectedTabClicked(SelectedTabClicked ev) {
        super.onSelectedTabClicked(ev);
    }
}
