/*
 * Shows a paged list of social entities for one follow list. Arguments written by newInstance and
 * read back in onCreate configure a FollowListController, which is created in onViewCreated. A
 * Paginate attached to the recycler view asks that controller for more pages. The controller
 * answers through a listener that appends items to the adapter, records whether more data remains,
 * and switches between content, error UI and toasts. Placeholder texts depend on list type and
 * filter, and tapping an artist row opens that artist's page.
 */
package com.alsatia.encore.ui.follow_lists.containers;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.alsatia.android.encoreui.lists.layout_managers.EncoreLinearLayoutManager;
import com.alsatia.android.encoreui.lists.paginator.Paginate;
import com.alsatia.android.encoreui.views.EncorePlaceholderView;
import com.alsatia.android.sdk.rest.pojo.social.SocialEntityPojo;
import com.alsatia.encore.R;
import com.alsatia.encore.core.navigation.Navigation;
import com.alsatia.encore.ui.adapters.AbstractRecyclerAdapter;
import com.alsatia.encore.ui.adapters.pojo.media.FansArtistPojo;
import com.alsatia.encore.ui.follow_lists.adapter.FollowListAdapter;
import com.alsatia.encore.ui.follow_lists.logic.FollowListController;
import com.alsatia.encore.ui.fragments.abstracts.ListContentFragment;
import com.alsatia.encore.ui.fragments.interfaces.ITopContainerActivity;
import com.alsatia.encore.ui.views.header2actionbar.HeaderFragment;
import com.alsatia.encore.utils.AppUtils;
import com.alsatia.encore.utils.ContentSwitcher;
import com.alsatia.encore.utils.Logger;
import com.alsatia.encore.utils.RecyclerHelper;
import com.alsatia.encore.utils.ToastHelper;
import com.alsatia.encore.utils.pojo.InterActivityInfo;
import com.balysv.materialmenu.MaterialMenuDrawable;

import java.util.ArrayList;

public class FollowListFragment extends ListContentFragment<SocialEntityPojo, FollowListAdapter> {

    private static final String TAG = FollowListFragment.class.getSimpleName();
    private static final String KEY_FOLLOW_TYPE = "followType";
    private static final String KEY_CTX_ID = "ctx_id";
    private static final String KEY_ID = "id";
    private static final String KEY_ENTITY_TYPE = "entityType";
    private static final String KEY_FILTER = "filter";
    private int mType;  //  either users or artists
    private String mCtxId;  //  context id
    private String mId; //  id of the resource to get the following info of (either an artist or a user)
    private String mEntityType; //  type of the associated resource
    private String mFilter; //  e.g. "following"
    private Paginate mPaginate;
    FollowListController mController;
    private FollowListAdapter mAdapter;

    /**
     * onCreate requires a non-empty contextId and id; entityType and filter may be null.
     */
    public static FollowListFragment newInstance(int type, @NonNull String contextId, @NonNull String id, @Nullable String entityType, @Nullable String filter) {
        Bundle args = new Bundle();
        args.putInt(KEY_FOLLOW_TYPE, type);
        args.putString(KEY_CTX_ID, contextId);
        args.putString(KEY_ID, id);
        args.putString(KEY_ENTITY_TYPE, entityType);
        args.putString(KEY_FILTER, filter);

        FollowListFragment fragment = new FollowListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        mType = args.getInt(KEY_FOLLOW_TYPE, -1);
        mCtxId = args.getString(KEY_CTX_ID);
        mId = args.getString(KEY_ID);
        mEntityType = args.getString(KEY_ENTITY_TYPE);
        mFilter = args.getString(KEY_FILTER);

        // When a required argument is missing, the problem goes to throwOrLog and the host
        // activity is asked to finish, but this method still returns normally.
        if (mType == -1 || TextUtils.isEmpty(mCtxId) || TextUtils.isEmpty(mId)) {
            AppUtils.throwOrLog(TAG, "missing required args: type and/or context id and/or id");
            getActivity().finish();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The controller is assigned before Paginate is built because the Paginate callbacks below
        // call straight into mController.
        mController = new FollowListController(new FollowListController.FollowListListener() {

            @Override
            public void onPreResultCallback(boolean isSucceeded) {
                if (!isSucceeded) {
                    //  Show the error state while still loading, otherwise just a toast
                    Logger.w(TAG, "failed to fetch more items");
                    // This calls the fragment's own isLoading, not the Paginate callback of the
                    // same name, to tell whether the list is still in its loading state.
                    if (FollowListFragment.this.isLoading())
                        requestErrorUi();
                    else
                        ToastHelper.showConnectivityAwareError(Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onMoreItemsLoaded(@Nullable ArrayList<SocialEntityPojo> moreItems) {
                // A null batch adds nothing, but showContent still runs, so the loading state is
                // left either way.
                if (moreItems != null)
                    mAdapter.addAll(moreItems);
                FollowListFragment.this.showContent();
            }

            @Override
            public void hasMoreData(boolean canLoadMore) {
                // mPaginate stays null until the builder below returns, so a report that arrives
                // before then is dropped.
                if (mPaginate != null)
                    mPaginate.setHasMoreDataToLoad(canLoadMore);
            }
        }, mType, mCtxId, mId, mEntityType, mFilter);

        // Each Paginate callback defers to the controller, which tracks whether a page request is
        // running and whether the last page was reached; the trigger threshold is 4, and loading
        // is also requested while the adapter is empty.
        mPaginate = Paginate.with(getRecyclerView(), new Paginate.Callbacks() {
            @Override
            public void onLoadMore() {
                mController.loadMore();
            }

            @Override
            public boolean isLoading() {
                return mController.isLoadingMore();
            }

            @Override
            public boolean hasLoadedAllItems() {
                return mController.hasLoadedAllItems();
            }
        })
                .setLoadingTriggerThreshold(4)
                .setLoadMoreOnEmptyAdapter(true)
                .build();
    }

    @Override
    protected FollowListAdapter onCreateAdapter(Context context) {
        mAdapter = new FollowListAdapter();
        mAdapter.setOnItemClickListener(new AbstractRecyclerAdapter.OnItemClickListener<SocialEntityPojo>() {
            @Override
            public void onItemClick(AbstractRecyclerAdapter adapter, View view, SocialEntityPojo item, int contentPos) {
                // Only rows of type "artist" react to taps. Their details are cast to
                // FansArtistPojo, and the host activity must implement ITopContainerActivity so
                // the player bar's hidden state can be passed to the artist page.
                if ("artist".equals(item.type))
                    Navigation.openArtistPage(getActivity(), (FansArtistPojo) item.details,
                            new InterActivityInfo(((ITopContainerActivity) getActivity()).getPlayerBar().isHidden(),
                                    false, false, MaterialMenuDrawable.IconState.X));
            }
        });

        return mAdapter;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_follow_list;
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager(Context context) {
        return new EncoreLinearLayoutManager(context);
    }

    @Override
    protected void onRecyclerViewCreated(RecyclerView rv, RecyclerView.LayoutManager layoutManager) {
        rv.setItemAnimator(RecyclerHelper.getFollowsItemAnimator());
    }

    @Override
    protected void onPlaceholderViewCreated(EncorePlaceholderView placeholderView) {
        int resStringId;

        // Any type other than TYPE_USER_FOLLOWS gets the artist wording; for example, a user list
        // with filter "following" shows sociallists_user_not_following_yet, and the same list with
        // a null filter shows sociallists_user_not_followed_yet.
        if ( mType == FollowListController.TYPE_USER_FOLLOWS) {
            resStringId = ("following".equals(mFilter)) ? R.string.sociallists_user_not_following_yet :
                    R.string.sociallists_user_not_followed_yet;
        } else {
            resStringId = ("following".equals(mFilter)) ? R.string.sociallists_artist_not_following_yet :
                    R.string.sociallists_artist_not_followed_yet;
        }

        placeholderView.emptyView.setIcon(R.drawable.xl_refresh);
        placeholderView.emptyView.setTitle(resStringId);
        // These colours are ARGB strings, white with partial alpha, and the error subtitle uses a
        // higher alpha than the empty and no-network texts.
        placeholderView.emptyView.setTextColor(Color.parseColor("#99FFFFFF"));

        placeholderView.errorView.setIcon(R.drawable.xl_refresh);
        placeholderView.errorView.setSubtitleTextColor(Color.parseColor("#CCFFFFFF"));

        placeholderView.noNetworkView.setIcon(R.drawable.ic_ph_noconnection_white);
        placeholderView.noNetworkView.setTextColor(Color.parseColor("#99FFFFFF"));
    }

    @Override
    protected void refreshContent() {
        // When loadMore returns false, a loading state that is still shown is replaced by content
        // here, because otherwise only onMoreItemsLoaded calls showContent.
        if (!mController.loadMore())
            if (isLoading())
                showContent();
    }

    @Override
    protected HeaderFragment getHeaderFragment() {
        // No collapsing header and no tab visibility provider are used for this list.
        return null;
    }

    @Nullable
    @Override
    protected ContentSwitcher.TabVisibilityProvider getTabVisibilityProvider() {
        return null;
    }
}
