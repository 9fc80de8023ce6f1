/*
 * Runs a debounced catalogue artist search from the toolbar's search view. Each text change
 * restarts a 400 ms timer on a main-thread Handler, and when it fires searchHelper sends the query
 * to the catalogue REST endpoint. Results are wrapped as FansArtistPojo and passed to
 * hydrateHelper, which fills in follow fields through SocialManager when a user context is active;
 * showResultsHelper then updates the empty-view text and the list. Every search takes a new
 * mRequestSeq number, and each callback drops its answer unless its number is still current, which
 * is also how onDestroyView discards answers still in flight.
 */
package com.alsatia.encore.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.alsatia.android.encoreui.views.EncorePlaceholderView;
import com.alsatia.android.encoreui.views.EncoreSearchView;
import com.alsatia.android.encoreui.views.popups.EncoreMenuItem;
import com.alsatia.android.sdk.core.EncoreSdk;
import com.alsatia.android.sdk.rest.pojo.ArtistPojo;
import com.alsatia.android.sdk.rest.pojo.IdTypePojo;
import com.alsatia.android.sdk.rest.pojo.media.artists.CatalogueArtistPojo;
import com.alsatia.android.sdk.rest.pojo.social.SocialInfo;
import com.alsatia.encore.R;
import com.alsatia.encore.core.navigation.Navigation;
import com.alsatia.encore.core.sdk.SimpleCallback;
import com.alsatia.encore.ui.MainActivity;
import com.alsatia.encore.ui.adapters.AbstractRecyclerAdapter;
import com.alsatia.encore.ui.adapters.SearchFragmentAdapter;
import com.alsatia.encore.ui.adapters.pojo.media.FansArtistPojo;
import com.alsatia.encore.ui.fragments.abstracts.GlobalUiListContentFragment;
import com.alsatia.encore.ui.fragments.interfaces.ITopContainerActivity;
import com.alsatia.encore.ui.toolbar.ToolbarItem;
import com.alsatia.encore.ui.views.header2actionbar.HeaderFragment;
import com.alsatia.encore.utils.AppUtils;
import com.alsatia.encore.utils.ContentSwitcher;
import com.alsatia.encore.utils.Logger;
import com.alsatia.encore.utils.ToolbarMenuHelper;
import com.alsatia.encore.utils.pojo.InterActivityInfo;
import com.alsatia.encore.utils.sdk.FansSdkHelper;
import com.alsatia.encore.utils.social.SocialManager;
import com.alsatia.encore.utils.user.UserManager;
import com.balysv.materialmenu.MaterialMenuDrawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Catalogue artist search. The toolbar switches to its search view; typing searches the catalogue
 * artists after a short pause, and the results show with follow buttons (their follow state is
 * hydrated before they are shown). A click on a result opens the artist page.
 */
public class SearchFragment extends GlobalUiListContentFragment<ArtistPojo, SearchFragmentAdapter>
        implements EncoreSearchView.OnQueryTextListener {

    public static final String TAG = "SearchFragment";

    /** Typing pause after which the query is sent. */
    private static final long SEARCH_DELAY_MS = 400;
    private static final int SEARCH_LIMIT = 30;
    /**
     * These names are both requested from SocialManager and used to pick which fields are copied
     * into each artist's social info.
     */
    private static final String[] HYDRATE_FIELDS = {"following_count", "followers_count", "is_following"};

    /**
     * The main looper keeps posting, removing and running the delayed search on the UI thread, the
     * same thread that reads and writes mQuery.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private SearchFragmentAdapter mAdapter;
    private EncoreSearchView mSearchView;
    private EncorePlaceholderView mPlaceholder;

    /**
     * Holds the trimmed text; it starts empty so that the placeholder first invites a search.
     */
    private String mQuery = "";
    /** Increased with every query; answers to older queries are dropped. */
    private int mRequestSeq;

    /**
     * Reads mQuery when it runs, not when it was posted, so it always searches the latest text.
     */
    private final Runnable mSearchRunnable = new Runnable() {
        @Override
        public void run() {
            searchHelper(mQuery);
        }
    };

    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    // =============================================================================================
    // Toolbar
    // =============================================================================================

    @Override
    public int getDrawerLabelId() {
        return R.id.drawer_search;
    }

    @Override
    @Nullable
    public List<EncoreMenuItem> getOptionsItems() {
        return null;
    }

    @Override
    @Nullable
    public ToolbarItem getHighlightedToolbarItem() {
        return null;
    }

    @Override
    @Nullable
    public View.OnClickListener getToolbarItemClickListener() {
        return null;
    }

    @Override
    public boolean requiresSearchMode() {
        return true;
    }

    @Override
    public String getTagText() {
        return TAG;
    }

    @Override
    public String getToolbarTitle(Context ctx) {
        return ctx.getString(R.string.common_common_search);
    }

    @Override
    @Nullable
    public ToolbarMenuHelper getToolbarHelper() {
        // Assumes the host is a MainActivity.
        return ((MainActivity) getActivity()).getToolbarMenuHelper();
    }

    // =============================================================================================
    // Lifecycle
    // =============================================================================================

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The toolbar is switched to search mode here, so its search view exists after this.
        super.onActivityCreated(savedInstanceState);

        // Without a toolbar helper or search view, mSearchView stays null; every later use checks
        // for that, so no query ever arrives.
        final ToolbarMenuHelper toolbarHelper = getToolbarHelper();
        mSearchView = (toolbarHelper != null) ? toolbarHelper.getSearchModeView() : null;
        if (mSearchView != null) {
            mSearchView.setQueryHint(R.string.fans_catalogue_search_artists);
            mSearchView.setOnQueryTextListener(this);
            mSearchView.requestKeyboard();
        } else {
            Logger.w(TAG, "No search view in the toolbar");
        }

        // Nothing to search yet: the placeholder invites to search.
        updateEmptyView();
        showContent();
    }

    @Override
    public void onDestroyView() {
        // Removing the pending search first stops a delayed request from starting after the view
        // is gone.
        mHandler.removeCallbacks(mSearchRunnable);
        // Any answer still on its way is dropped.
        mRequestSeq++;
        if (mSearchView != null) {
            // The search view comes from the activity's toolbar helper rather than this fragment's
            // layout, so it is detached and its loading state reset here.
            mSearchView.setOnQueryTextListener(null);
            mSearchView.setIsLoading(false);
            mSearchView.clearFocus();
            mSearchView = null;
        }
        super.onDestroyView();
    }

    // =============================================================================================
    // List
    // =============================================================================================

    @Override
    protected SearchFragmentAdapter onCreateAdapter(Context context) {
        // Kept in a field so that showResultsHelper can tell whether the list exists yet.
        mAdapter = new SearchFragmentAdapter();
        mAdapter.setOnItemClickListener(new AbstractRecyclerAdapter.OnItemClickListener<ArtistPojo>() {
            @Override
            public void onItemClick(AbstractRecyclerAdapter adapter, View view, ArtistPojo item, int contentPos) {
                // Assumes the host implements ITopContainerActivity; the player bar's hidden state
                // is passed on to the artist page.
                final boolean playerHidden = ((ITopContainerActivity) getActivity()).getPlayerBar().isHidden();
                Navigation.openArtistPage(getActivity(), item,
                        new InterActivityInfo(playerHidden, true, true, MaterialMenuDrawable.IconState.X));
            }
        });
        return mAdapter;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search;
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager(Context context) {
        return new LinearLayoutManager(context);
    }

    @Override
    protected void onRecyclerViewCreated(RecyclerView recyclerView, RecyclerView.LayoutManager layoutManager) {
        // Scrolling the results hides the keyboard.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Reacts only when the user starts dragging, not to settling or programmatic
                // scrolls.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING && mSearchView != null) {
                    mSearchView.clearFocus();
                    AppUtils.dismissKeyboard(recyclerView);
                }
            }
        });
    }

    @Override
    protected void onPlaceholderViewCreated(EncorePlaceholderView placeholderView) {
        // Both this method and onActivityCreated call updateEmptyView, which returns early until
        // the placeholder is known, so whichever of them runs with it set fills in the text.
        mPlaceholder = placeholderView;
        placeholderView.emptyView.setIcon(R.drawable.ic_ph_search);
        placeholderView.errorView.setIcon(R.drawable.ic_ph_tryagain);
        placeholderView.errorView.setTitle(R.string.common_common_error_oops);
        placeholderView.errorView.setSubtitle(R.string.common_common_error_generic_content_subtitle);
        updateEmptyView();
    }

    /**
     * Without a query the empty view invites to search; with one it says nothing was found.
     */
    private void updateEmptyView() {
        if (mPlaceholder == null) {
            return;
        }
        // For example, an empty query shows the invite-to-search title, while "xyz" shows the
        // no-results title.
        if (TextUtils.isEmpty(mQuery)) {
            mPlaceholder.emptyView.setTitle(R.string.fans_catalogue_search_artists);
            mPlaceholder.emptyView.setSubtitle(R.string.fans_catalogue_search_artists_subtitle);
        } else {
            mPlaceholder.emptyView.setTitle(R.string.fans_catalogue_search_no_results);
            mPlaceholder.emptyView.setSubtitle(R.string.fans_catalogue_search_no_results_subtitle);
        }
    }

    /**
     * Retry: runs the current query again.
     */
    @Override
    protected void refreshContent() {
        // Cancels any pending delayed search so that a retry does not also fire a second,
        // duplicate request. With an empty query it simply clears the list.
        mHandler.removeCallbacks(mSearchRunnable);
        searchHelper(mQuery);
    }

    @Override
    protected HeaderFragment getHeaderFragment() {
        return null;
    }

    @Override
    @Nullable
    protected ContentSwitcher.TabVisibilityProvider getTabVisibilityProvider() {
        return null;
    }

    // =============================================================================================
    // Search
    // =============================================================================================

    @Override
    public boolean onQueryTextChange(String newText) {
        // Trimming makes "  " count as empty, which takes the immediate-clear branch below.
        mQuery = (newText != null) ? newText.trim() : "";
        mHandler.removeCallbacks(mSearchRunnable);
        if (TextUtils.isEmpty(mQuery)) {
            // Clearing the query clears the results at once.
            searchHelper(mQuery);
        } else {
            // Each keystroke cancels the previous post and posts again, so typing "abc" quickly
            // sends one request, for "abc", 400 ms after the last key.
            mHandler.postDelayed(mSearchRunnable, SEARCH_DELAY_MS);
        }
        return true;
    }

    private void searchHelper(final String query) {
        // The number is taken even for an empty query, so clearing the field also invalidates any
        // answer still on its way.
        final int seq = ++mRequestSeq;
        if (TextUtils.isEmpty(query)) {
            setLoadingHelper(false);
            showResultsHelper(new ArrayList<ArtistPojo>(0));
            return;
        }

        setLoadingHelper(true);
        // SEARCH_LIMIT and the query go out with the callback. The callback compares its captured
        // seq with mRequestSeq before touching the UI.
        EncoreSdk.get().getRestClient().getCatalogue().getArtists().get(SEARCH_LIMIT, query,
                new SimpleCallback<List<CatalogueArtistPojo>>() {
                    @Override
                    public void onSuccess(List<CatalogueArtistPojo> data) {
                        // A newer search has started since this one, so this answer is stale.
                        if (seq != mRequestSeq) {
                            return;
                        }
                        // A null list yields an empty results list, which hydrateHelper then shows
                        // straight away.
                        final ArrayList<ArtistPojo> results = new ArrayList<>(data != null ? data.size() : 0);
                        if (data != null) {
                            // the media deserializer hands FansArtistPojo items under the declared type
                            for (Object artist : data) {
                                // 0: catalogue items
                                results.add(new FansArtistPojo((ArtistPojo) artist, 0));
                            }
                        }
                        // The same seq is passed on, so the hydrate answer is checked against
                        // newer searches too.
                        hydrateHelper(seq, results);
                    }

                    @Override
                    public void onFailure() {
                        // Only a failure of the current search turns the loading state off and
                        // asks for the error UI.
                        if (seq == mRequestSeq) {
                            setLoadingHelper(false);
                            requestErrorUi();
                        }
                    }
                });
    }

    /**
     * Fills in the follow state of the results before showing them. Without an active context, or
     * if hydrating fails, they show with what they have.
     */
    private void hydrateHelper(final int seq, final ArrayList<ArtistPojo> results) {
        // With no results, or no active context id, there is nothing to hydrate, and the results
        // show as they are.
        if (results.isEmpty() || UserManager.get().getActiveCtxId() == null) {
            setLoadingHelper(false);
            showResultsHelper(results);
            return;
        }

        // Builds one IdTypePojo per result, in result order.
        final List<IdTypePojo> ids = new ArrayList<>(results.size());
        for (ArtistPojo artist : results) {
            ids.add(FansSdkHelper.Social.getIdTypeFor(artist));
        }
        SocialManager.get().hydrate(ids, new SocialManager.SocialHydrateCallback() {
            @Override
            public void onSuccess(List<SocialInfo> data) {
                // A newer search has started while hydrating, so these results are dropped.
                if (seq != mRequestSeq) {
                    return;
                }
                // Each SocialInfo is matched to the artists by id; an artist that matches none
                // keeps its social info unchanged.
                for (SocialInfo info : data) {
                    for (ArtistPojo artist : results) {
                        // The cast holds because searchHelper fills results only with
                        // FansArtistPojo instances.
                        final FansArtistPojo fansArtist = (FansArtistPojo) artist;
                        if (info.id != null && info.id.equals(FansSdkHelper.AlsatiaMedia.getAlsatiaIdHelper(fansArtist))) {
                            // Only the HYDRATE_FIELDS are copied from info into the artist's
                            // social info.
                            fansArtist.social = FansSdkHelper.Social.updateSocialInfoFields(fansArtist.social, info, HYDRATE_FIELDS);
                        }
                    }
                }
                setLoadingHelper(false);
                showResultsHelper(results);
            }

            @Override
            public void onFailure() {
                // Unlike a failed search, a failed hydrate still shows the results, just without
                // fresh follow fields.
                if (seq == mRequestSeq) {
                    setLoadingHelper(false);
                    showResultsHelper(results);
                }
            }
        }, HYDRATE_FIELDS);
    }

    private void showResultsHelper(ArrayList<ArtistPojo> results) {
        // Guards against an answer arriving before the adapter exists or after the view is gone.
        if (mAdapter == null || getView() == null) {
            return;
        }
        // The empty-view text is refreshed first, so if the new dataset is empty its text matches
        // the current mQuery.
        updateEmptyView();
        updateDataset(results);
    }

    private void setLoadingHelper(boolean loading) {
        if (mSearchView != null) {
            mSearchView.setIsLoading(loading);
        }
    }
}
