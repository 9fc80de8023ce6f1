/*
 * Pages through an artist's photos for a paginated list, using the meta from each response as a
 * cursor. The list's paginator calls onLoadMore, which sends one request at a time under the
 * active user context. The callback then replaces the stored meta. Its oldest value bounds the
 * next request, and its isLast flag ends paging. New photos, and whether more remain, go to the
 * listener. A failure is reported to the listener without moving the cursor.
 */
package com.alsatia.encore.ui.fragments.artist_page.tabs;

import android.support.annotation.NonNull;

import com.alsatia.android.encoreui.lists.paginator.Paginate;
import com.alsatia.android.sdk.core.EncoreSdk;
import com.alsatia.android.sdk.rest.pojo.social.SocialMetaPojo;
import com.alsatia.android.sdk.rest.pojo.social.post.PhotoSocialPostPojo;
import com.alsatia.android.sdk.rest.responses.SocialListItemsResponse;
import com.alsatia.encore.core.sdk.SimpleCallback;
import com.alsatia.encore.utils.Logger;
import com.alsatia.encore.utils.lists.LoadMoreListener;
import com.alsatia.encore.utils.user.UserManager;

import java.util.ArrayList;

public class ArtistPhotosRequester implements Paginate.Callbacks {

    private static final String TAG = ArtistPhotosRequester.class.getSimpleName();
    private static final int ITEMS_PER_REQUEST_DEFAULT = 50;

    /**
     * Set when a request starts and cleared by the callback, so overlapping requests are never
     * sent.
     */
    private boolean mIsLoading;

    private String mArtistId;
    LoadMoreListener<PhotoSocialPostPojo> mListener;

    private int mItemsPerRequest;
    /**
     * Replaced whole by each successful response. It starts empty with isFirst set, so the first
     * request has no oldest bound and isLast reads false.
     */
    private SocialMetaPojo meta;

    public ArtistPhotosRequester(String artistId,
        @NonNull LoadMoreListener<PhotoSocialPostPojo> listener) {
        this(artistId, listener, ITEMS_PER_REQUEST_DEFAULT);
    }

    public ArtistPhotosRequester(String artistId,
        @NonNull LoadMoreListener<PhotoSocialPostPojo> listener, int itemsPerRequest) {
        mArtistId = artistId;
        mListener = listener;
        mItemsPerRequest = itemsPerRequest;

        meta = new SocialMetaPojo();
        meta.isFirst = true;
    }

    @Override
    public void onLoadMore() {
        if (!mIsLoading) {
            mIsLoading = true;
            EncoreSdk.get().getRestClient().getCatalogue().getArtists()
                .getPhotos(UserManager.get().getActiveCtxId(), mArtistId, mItemsPerRequest,
                    getLoadMoreSince(), getLoadMoreUntil(), getLoadMoreCallback());

        }
    }

    @Override
    public boolean isLoading() {
        return mIsLoading;
    }

    @Override
    public boolean hasLoadedAllItems() {
        return meta.isLast;
    }

    protected SimpleCallback<SocialListItemsResponse<PhotoSocialPostPojo>> getLoadMoreCallback() {
        return new SimpleCallback<SocialListItemsResponse<PhotoSocialPostPojo>>() {
            @Override
            public void onSuccess(SocialListItemsResponse<PhotoSocialPostPojo> data) {
                ArrayList<PhotoSocialPostPojo> photos = data.getItems();

                // Storing the new meta is what moves the cursor. A failed request leaves it as is,
                // so a retry asks for the same page again.
                meta = data.getMeta();

                Logger.d(TAG, "load more successful: " + photos.size() + " new photos");

                mListener.onMoreContent(photos, !hasLoadedAllItems());
            }

            @Override
            public void onFailure() {
                Logger.w(TAG, "load more failed");
                mListener.onRequestFailed();
            }

            @Override
            public void onPreResultCallback() {
                // Clearing the flag here lets the next onLoadMore go through after either outcome.
                // Without it the requester would stay busy after its first request.
                mIsLoading = false;
            }
        };
    }

    /**
     * Always null, so requests carry no lower bound and only the until value moves between pages.
     */
    public String getLoadMoreSince() {
        return null;
    }

    /**
     * The oldest item of the last page becomes the upper bound of the next request. It is null
     * before the first response.
     */
    private String getLoadMoreUntil() {
        return meta.oldest;
    }
}
