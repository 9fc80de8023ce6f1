/*
 * Pages through the follow list of a user or an artist, one request at a time, and hands each page
 * to a listener. loadMore picks the users or artists API by mType, sends the cursor mNext with a
 * page size, and sets mRequestInProgress so later calls are refused. The shared callback stores
 * the next cursor, then hydrateItemsAndNotify asks SocialManager for "is_following" info before
 * calling onMoreItemsLoaded, hydrated or not. The flag clears on failure, on an empty page or at
 * the hydration pre-result step, and the list counts as finished once a request has succeeded and
 * left an empty cursor.
 */
package com.alsatia.encore.ui.follow_lists.logic;

import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alsatia.android.sdk.core.EncoreSdk;
import com.alsatia.android.sdk.rest.callbacks.EncoreCallback;
import com.alsatia.android.sdk.rest.modules.social.SocArtistsApi;
import com.alsatia.android.sdk.rest.modules.social.SocUsersApi;
import com.alsatia.android.sdk.rest.pojo.IdTypePojo;
import com.alsatia.android.sdk.rest.pojo.social.FollowsMetaPojo;
import com.alsatia.android.sdk.rest.pojo.social.SocialEntityPojo;
import com.alsatia.android.sdk.rest.pojo.social.SocialInfo;
import com.alsatia.android.sdk.rest.responses.FollowsListItemsResponse;
import com.alsatia.encore.core.sdk.SimpleCallback;
import com.alsatia.encore.utils.AppUtils;
import com.alsatia.encore.utils.sdk.FansSdkHelper;
import com.alsatia.encore.utils.social.ISociable;
import com.alsatia.encore.utils.social.SocialManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class FollowListController {

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({TYPE_USER_FOLLOWS, TYPE_ARTIST_FOLLOWS})
    public  @interface FollowType {};
    public static final int TYPE_USER_FOLLOWS = 0;
    public static final int TYPE_ARTIST_FOLLOWS = 1;

    private static final String TAG = FollowListController.class.getSimpleName();

    public interface FollowListListener {
        /**
         * @param items The fetched items, hydrated if the hydration succeeded.
         */
        void onMoreItemsLoaded(@Nullable ArrayList<SocialEntityPojo> items);
        void onPreResultCallback(boolean success);
        void hasMoreData(boolean hasMore);
    }

    final int mType;
    final String mId;
    final String mContextId;
    final String mEntityType;
    final String mFilter;
    /**
     * Paging cursor from the last successful response; null before the first one, so
     * hasLoadedAllItems also needs mHasFinishedARequest to tell "not started" from "no more
     * pages".
     */
    String mNext;

    private SocUsersApi mUsersApi;
    private SocArtistsApi mArtistsApi;
    private final FollowListListener mListener;

    private boolean mRequestInProgress;
    /**
     * Set by the first successful response and never reset.
     */
    private boolean mHasFinishedARequest;

    private static final int FIRST_REQUEST_LIMIT = 10;
    private static final int LOAD_MORE_LIMIT = 30;

    public FollowListController(@NonNull FollowListListener listener, @FollowType int type, @NonNull String contextId,
                                @NonNull String id, @Nullable String entityType, @Nullable String filter) {
        mListener = listener;
        mType = type;
        mId = id;
        mContextId = contextId;
        mEntityType = entityType;
        mFilter = filter;
    }

    /**
     * Returns true whenever the guard passed and a request was issued, and false while a request
     * is running or after the last page has been recorded.
     */
    public boolean loadMore() {
        boolean mustLoadMore = false;
        if (!mRequestInProgress && !hasLoadedAllItems()) {
            mRequestInProgress = true;

            if (mType == TYPE_USER_FOLLOWS) {
                getUsersApi().follows(mContextId, mId, mEntityType, getLimitHelper(), mNext, mFilter, callback);
            } else if (mType == TYPE_ARTIST_FOLLOWS) {
                getArtistsApi().follows(mContextId, mId, mEntityType, getLimitHelper(), mNext, mFilter, callback);
            } else {
                AppUtils.throwOrLog(TAG, "Unknown follow list type: " + mType);
            }

            mustLoadMore = true;
        }
        return mustLoadMore;
    }

    public boolean isLoadingMore() {
        return mRequestInProgress;
    }

    public boolean hasLoadedAllItems() {
        return mHasFinishedARequest && TextUtils.isEmpty(mNext);
    }

    /**
     * One callback shared by every page request; onSuccess records the cursor before hydrating,
     * and onPostResultCallback reports the end of the list only after a cursor-empty response has
     * been stored.
     */
    private final EncoreCallback<FollowsListItemsResponse<SocialEntityPojo>> callback =
            new SimpleCallback<FollowsListItemsResponse<SocialEntityPojo>>() {
        @Override
        public void onSuccess(FollowsListItemsResponse<SocialEntityPojo> data) {
            mListener.onPreResultCallback(true);
            updateMetaFromResponse(data.getMeta());
            hydrateItemsAndNotify(data.getItems(), mContextId);
        }

        @Override
        public void onFailure() {
            // mNext is left unchanged here, so the next loadMore asks again for the same page.
            mRequestInProgress = false;
            mListener.onPreResultCallback(false);
        }

        @Override
        public void onPostResultCallback() {
            if (hasLoadedAllItems()) {
                mListener.hasMoreData(false);
            }
        }
    };

    /**
     * Items are delivered even when hydration fails; only the info injected into each item's
     * details differs.
     */
    private void hydrateItemsAndNotify(final ArrayList<SocialEntityPojo> items, final String ctxId) {
        // Nothing to hydrate, so the flag is cleared at once; notifyMoreItemsHelper then drops a
        // null or empty list silently.
        if (items == null || items.isEmpty() || ctxId == null) {
            mRequestInProgress = false;
            notifyMoreItemsHelper(items);
        } else {
            List<IdTypePojo> ids = new ArrayList<>(items.size());
            for (SocialEntityPojo item: items) {
                ids.add(FansSdkHelper.Social.getIdTypeFor(item));
            }
            String[] hydrateFields = new String[] {"is_following"};
            SocialManager.get().hydrate(ids, new SocialManager.SocialHydrateCallback() {
                @Override
                public void onPreResultCallback() {
                    // Cleared before onSuccess or onFailure runs, so a new loadMore may start
                    // while the listener is still being notified.
                    mRequestInProgress = false;
                }

                @Override
                public void onSuccess(List<SocialInfo> data) {
                    SocialManager socialMgr = SocialManager.get();
                    for (SocialEntityPojo item :items) {
                        socialMgr.injectSocialInfo((ISociable)item.details);
                    }
                    notifyMoreItemsHelper(items);
                }

                @Override
                public void onFailure() {
                    notifyMoreItemsHelper(items);
                }
            }, hydrateFields);
        }
    }

    private void notifyMoreItemsHelper(ArrayList<SocialEntityPojo> items) {
        if (items != null && !items.isEmpty()) {
            mListener.onMoreItemsLoaded(items);
        }
    }

    private void updateMetaFromResponse(FollowsMetaPojo meta) {
        mHasFinishedARequest = true;
        mNext = meta.next;
    }

    /**
     * Example: the first call has mNext null and asks for 10; after a response with a non-empty
     * next cursor, each later call asks for 30.
     */
    private int getLimitHelper() {
        return TextUtils.isEmpty(mNext) ? FIRST_REQUEST_LIMIT : LOAD_MORE_LIMIT;
    }

    /**
     * Created on first use and cached; the artists getter below works the same way.
     */
    private SocUsersApi getUsersApi() {
        if (mUsersApi == null) {
            mUsersApi = EncoreSdk.get().getRestClient().getSocial().getUsers();
        }
        return mUsersApi;
    }

    private SocArtistsApi getArtistsApi() {
        if (mArtistsApi == null) {
            mArtistsApi = EncoreSdk.get().getRestClient().getSocial().getArtists();
        }
        return mArtistsApi;
    }
}
