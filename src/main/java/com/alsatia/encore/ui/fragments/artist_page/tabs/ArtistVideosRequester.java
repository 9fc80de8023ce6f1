/*
 * Requests an artist's videos for a paginated list, sorted on popularity. onLoadMore sends one
 * request at a time with the item limit and no offset. The callback records the response meta and
 * marks the list complete, so after the first success the paginator stops asking for more.
 * Results, and whether more remain, are handed to the listener. Failures are passed on without
 * changing any state.
 */
package com.alsatia.encore.ui.fragments.artist_page.tabs;

import android.support.annotation.NonNull;

import com.alsatia.android.encoreui.lists.paginator.Paginate;
import com.alsatia.android.sdk.core.EncoreSdk;
import com.alsatia.android.sdk.rest.pojo.MetaPojo;
import com.alsatia.android.sdk.rest.pojo.social.SocialSubjectPojo;
import com.alsatia.android.sdk.rest.responses.ListItemsResponse;
import com.alsatia.encore.core.sdk.SimpleCallback;
import com.alsatia.encore.utils.Logger;
import com.alsatia.encore.utils.SortUtils;
import com.alsatia.encore.utils.lists.LoadMoreListener;
import com.alsatia.encore.utils.user.UserManager;

import java.util.ArrayList;

public class ArtistVideosRequester implements Paginate.Callbacks {

    private static final String TAG = ArtistVideosRequester.class.getSimpleName();

    private static final int ITEMS_PER_REQUEST_DEFAULT = 50;

    private boolean mIsLoading;
    /**
     * Becomes true after the first successful response and is never reset. From then on the
     * paginator no longer calls onLoadMore.
     */
    private boolean mHasLoadedAllItems;

    private String mArtistId;
    LoadMoreListener<SocialSubjectPojo> mListener;

    private int mItemsPerRequest;

    // Request state values
    private int mCurrentOffset;
    /**
     * This and the offset above are set by updateMeta. Neither is sent with requests, which carry
     * only the limit and the sort.
     */
    private int mTotalItems;

    public ArtistVideosRequester(String artistId,
        @NonNull LoadMoreListener<SocialSubjectPojo> listener) {
        this(artistId, listener, ITEMS_PER_REQUEST_DEFAULT);
    }

    public ArtistVideosRequester(String artistId,
        @NonNull LoadMoreListener<SocialSubjectPojo> listener, int itemsPerRequest) {
        mArtistId = artistId;
        mListener = listener;
        mItemsPerRequest = itemsPerRequest;
    }

    @Override public void onLoadMore() {
        if (!mIsLoading) {
            mIsLoading = true;
            // The logged offset is the running total of requested items: 0 before any response,
            // then 500 after one page with a limit of 500.
            Logger.d(TAG, "requesting videos > offset? " + mCurrentOffset + "; limit: " +
                mItemsPerRequest);
            EncoreSdk.get().getRestClient().getCatalogue().getArtists()
                .getVideos(UserManager.get().getActiveCtxId(), mArtistId,
                    mItemsPerRequest, SortUtils.sortQueryGenerator("popularity", false),
                    getLoadMoreCallback());
        }
    }

    @Override public boolean isLoading() {
        return mIsLoading;
    }

    @Override public boolean hasLoadedAllItems() {
        return mHasLoadedAllItems;
    }

    protected SimpleCallback<ListItemsResponse<SocialSubjectPojo>> getLoadMoreCallback() {
        return new SimpleCallback<ListItemsResponse<SocialSubjectPojo>>() {
            @Override public void onSuccess(ListItemsResponse<SocialSubjectPojo> data) {
                ArrayList<SocialSubjectPojo> response = data.getItems();

                updateMeta(data.getMeta());

                Logger.d(TAG, "load more successful: " + response.size() + " new videos");

                // hasLoadedAllItems is already true at this point, so the listener always hears
                // that no more data remains.
                mListener.onMoreContent(response, !hasLoadedAllItems());
            }

            @Override public void onFailure() {
                Logger.w(TAG, "load more failed");
                mListener.onRequestFailed();
            }

            @Override public void onPreResultCallback() {
                // Clears the busy flag after either outcome, so a later onLoadMore or refresh can
                // send a request.
                mIsLoading = false;
            }
        };
    }

    private void updateMeta(MetaPojo meta) {
        // A single request is treated as loading everything
        mTotalItems = meta.getTotal();
        // The offset grows by the requested limit, not by the number of items actually returned.
        mCurrentOffset += mItemsPerRequest;
        mHasLoadedAllItems = true;
    }
}
