/*
 * Shows the active context's update notifications in a paged recycler list with pull-to-refresh. A
 * NotificationsController, created in onViewCreated, loads cached items or the first page right
 * away. Paginate asks it for older pages as the user scrolls within five rows of the end.
 * Swipe-refresh, every start after the first, and push events on the bus all trigger newer
 * fetches. Newer items are merged on a pool thread and then swapped into the adapter on the UI
 * thread. Marking items read changes the rows at once and then calls the controller. The argument
 * bundle can ask for one notification's detail to be opened once the activity exists.
 */
package com.alsatia.encore.ui.update_notifications.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.alsatia.android.encoreui.lists.layout_managers.EncoreLinearLayoutManager;
import com.alsatia.android.encoreui.lists.paginator.Paginate;
import com.alsatia.android.encoreui.views.EncorePlaceholderView;
import com.alsatia.android.encoreui.views.popups.EncoreMenuItem;
import com.alsatia.android.sdk.rest.pojo.IdTypePojo;
import com.alsatia.android.sdk.rest.pojo.notifications.NotificationPojo;
import com.alsatia.android.sdk.rest.pojo.utils.IdsListPojo;
import com.alsatia.android.sdk.rest.responses.EncoreResponse;
import com.alsatia.encore.R;
import com.alsatia.encore.core.bus.EventBus;
import com.alsatia.encore.core.bus.events.PushReceivedEv;
import com.alsatia.encore.core.navigation.Navigation;
import com.alsatia.encore.core.sdk.SimpleCallback;
import com.alsatia.encore.ui.MainActivity;
import com.alsatia.encore.ui.adapters.AbstractRecyclerAdapter;
import com.alsatia.encore.ui.fragments.abstracts.GlobalUiListContentFragment;
import com.alsatia.encore.ui.fragments.interfaces.ITopContainerActivity;
import com.alsatia.encore.ui.toolbar.ToolbarItem;
import com.alsatia.encore.ui.update_notifications.adapters.UpdatesAdapter;
import com.alsatia.encore.ui.update_notifications.controllers.NotificationsController;
import com.alsatia.encore.ui.views.header2actionbar.HeaderFragment;
import com.alsatia.encore.utils.AppUtils;
import com.alsatia.encore.utils.ContentSwitcher;
import com.alsatia.encore.utils.ExecutorMgr;
import com.alsatia.encore.utils.Logger;
import com.alsatia.encore.utils.RecyclerHelper;
import com.alsatia.encore.utils.ToastHelper;
import com.alsatia.encore.utils.ToolbarMenuHelper;
import com.alsatia.encore.utils.pojo.IdTypeName;
import com.alsatia.encore.utils.pojo.InterActivityInfo;
import com.alsatia.encore.utils.user.UserManager;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class UpdatesFragment extends GlobalUiListContentFragment<NotificationPojo, UpdatesAdapter> {

    public static final String TAG = "UpdatesFragment";

    /**
     * Both argument keys must be present, with a non-empty notification type, for the detail to
     * open on creation.
     */
    public static final String EXTRA_KEY_OPEN_NOTIFICATION_INFO = "UpdatesFragment.extra_open_detail_notification_info";
    public static final String EXTRA_KEY_OPEN_TARGET = "UpdatesFragment.extra_open_target";

    private IdTypePojo mOpenNotificationInfo;
    private IdTypeName mOpenTargetInfo;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private Paginate mPaginate;

    private UpdatesAdapter mAdapter;
    private NotificationsController mController;
    private EncoreLinearLayoutManager mLayoutManager;

    /**
     * The first start is skipped because creating the controller in onViewCreated already starts
     * loading. Later starts catch up on anything missed while the fragment was stopped.
     */
    boolean mHasBeenStarted; // skip fetching updates on the first onStart

    public static UpdatesFragment newInstance(@Nullable Bundle extras) {
        UpdatesFragment fragment = new UpdatesFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public int getDrawerLabelId() {
        return -1;
    }

    /**
     * Toolbar
     */
    @Override
    @Nullable
    public List<EncoreMenuItem> getOptionsItems() {
        return null;
    }

    @Override
    @Nullable
    public ToolbarItem getHighlightedToolbarItem() {
        return new ToolbarItem(R.drawable.ic_markasread);
    }

    @Override
    @Nullable
    public View.OnClickListener getToolbarItemClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.action_highlight:
                        // Every row is marked read locally and the request is sent. The screen
                        // then closes through a back press, so the request's failure toast can
                        // appear after the screen is gone.
                        markAllAsReadHelper();
                        final FragmentActivity activity = getActivity();
                        if (activity != null) {
                            activity.onBackPressed();
                        }
                        break;

                    default:
                        AppUtils.throwOrLog(TAG, "unexpected toolbar view clicked: " + v);
                        break;
                }
            }
        };
    }

    @Override
    public String getTagText() {
        return TAG;
    }

    @Override
    public String getToolbarTitle(Context ctx) {
        return ctx.getString(R.string.updatenotifications_your_updates);
    }

    @Override
    @Nullable
    public ToolbarMenuHelper getToolbarHelper() {
        // Assumes the host activity is a MainActivity; any other host throws ClassCastException.
        return ((MainActivity) getActivity()).getToolbarMenuHelper();
    }

    @Override
    public boolean requiresSearchMode() {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        if (args != null) {
            // Either value stays null if its key is missing, and that disables the detail open in
            // onActivityCreated.
            mOpenNotificationInfo = args.getParcelable(EXTRA_KEY_OPEN_NOTIFICATION_INFO);
            mOpenTargetInfo = args.getParcelable(EXTRA_KEY_OPEN_TARGET);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.pull_to_refresh);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchNewNotificationsHelper();
            }
        });
        // Kept disabled until showContent first runs, so a refresh cannot start before the list
        // has shown anything.
        mSwipeRefreshLayout.setEnabled(false);

        // loadOnCreate is true, so cached items can arrive before mPaginate is built below. That
        // is why hasMoreData checks mPaginate for null.
        mController = new NotificationsController(UserManager.get().getActiveCtxId(), UserManager.get().getUpdatesMgr(), new NotificationsController.NotificationsListener() {
            @Override
            public void onFetchNewPreResultCallback(boolean wasSuccessful) {
                // The refresh spinner stops whether the fetch succeeded or failed.
                if (mSwipeRefreshLayout != null) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                if (!wasSuccessful) {
                    Logger.w(TAG, "failed to fetch newer notifications");
                    // While isLoading() is true, the failure replaces the loading state with the
                    // error UI. Otherwise content is already visible, so only a toast is shown.
                    if (isLoading()) {
                        requestErrorUi();
                    } else {
                        ToastHelper.showConnectivityAwareError(0);
                    }
                }
            }

            @Override
            public void onLoadMorePreResultCallback(boolean wasSuccessful) {
                if (!wasSuccessful) {
                    Logger.w(TAG, "failed to load more notifications");
                    if (isLoading()) {
                        requestErrorUi();
                    } else {
                        ToastHelper.showConnectivityAwareError(0);
                    }
                }
            }

            @Override
            public void onNewerNotificationsLoaded(@Nullable ArrayList<NotificationPojo> newerPojos) {
                onNewerNotificationsLoadedHelper(newerPojos);
            }

            @Override
            public void onMoreNotificationsLoaded(@Nullable ArrayList<NotificationPojo> olderPojos) {
                // showContent runs even for a null list, so the loading UI is still cleared when
                // there is nothing to add.
                if (olderPojos != null) {
                    mAdapter.addAll(olderPojos);
                }
                showContent();
            }

            @Override
            public void hasMoreData(boolean hasMoreData) {
                if (mPaginate != null) {
                    mPaginate.setHasMoreDataToLoad(hasMoreData);
                }
            }
        }, true);

        // An empty adapter never triggers a page load. The first page comes from creating the
        // controller or from refreshContent.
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
            .setLoadingTriggerThreshold(5)
            .setLoadMoreOnEmptyAdapter(false)
            .build();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (requiresOpenDetailUponCreation()) {
            // Passes true because the opened item may already be in the list, so the adapter is
            // searched for it in the background.
            markAsRead(mOpenNotificationInfo.id, true);
            Navigation.openNotificationDetail(getContext(), UserManager.get().getActiveCtxId(), mOpenNotificationInfo.id, mOpenNotificationInfo.type, mOpenTargetInfo, getInterActivityInfo());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The fragment only listens while it is started. Pushes that arrive while it is stopped
        // are covered by the newer fetch in onStart.
        EventBus.get().register(this);

        if (mHasBeenStarted) {
            fetchNewNotificationsHelper();

        }
        mHasBeenStarted = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.get().unregister(this);
    }

    @Override
    protected UpdatesAdapter onCreateAdapter(Context context) {
        mAdapter = new UpdatesAdapter();
        mAdapter.setOnItemClickListener(new AbstractRecyclerAdapter.OnItemClickListener<NotificationPojo>() {
            @Override
            public void onItemClick(AbstractRecyclerAdapter adapter, View view, NotificationPojo item, int contentPos) {
                // Only unread items send a request, but the detail opens either way.
                if (item.unread) {
                    markAsRead(item);
                }

                Navigation.openNotificationDetail(getContext(), UserManager.get().getActiveCtxId(), item, getInterActivityInfo());
            }
        });
        mAdapter.setOnItemLongClickListener(new AbstractRecyclerAdapter.OnItemLongClickListener<NotificationPojo>() {
            @Override
            public boolean onLongItemClick(AbstractRecyclerAdapter adapter, View view, NotificationPojo item, int contentPos) {

                // A long press only marks the item read and consumes the event.
                if (item.unread) {
                    markAsRead(item);
                }
                return true;
            }
        });
        return mAdapter;
    }

    private InterActivityInfo getInterActivityInfo() {
        // Assumes the host implements ITopContainerActivity, and reads the player bar's current
        // visibility each time it is called.
        return new InterActivityInfo(((ITopContainerActivity) getActivity()).getPlayerBar().isHidden(), true, true, MaterialMenuDrawable.IconState.X);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_updates;
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager(Context context) {
        mLayoutManager = new EncoreLinearLayoutManager(context);
        return mLayoutManager;
    }

    @Override
    protected void onRecyclerViewCreated(RecyclerView recyclerView, RecyclerView.LayoutManager layoutManager) {
    }

    @Override
    protected RecyclerView.ItemAnimator getRecyclerItemAnimator() {
        return RecyclerHelper.getNotificationsItemAnimator();
    }

    private void notifyChangeOnAllVisibleItems() {
        // The count is last minus first plus one: first 3 and last 7 notify 5 rows starting at 3.
        // The count stays 0 when both positions are -1 because no row is visible.
        final int firstVisible = mLayoutManager.findFirstVisibleItemPosition();
        final int itemCount = firstVisible < 0 ? 0 : mLayoutManager.findLastVisibleItemPosition() - firstVisible + 1;
        mAdapter.notifyItemRangeChanged(firstVisible, itemCount);
    }

    @Override
    protected void onPlaceholderViewCreated(EncorePlaceholderView placeholderView) {
        placeholderView.emptyView.setIcon(R.drawable.ic_ph_emptyupdates);
        placeholderView.emptyView.setTitle(R.string.updatenotifications_no_updates);
        placeholderView.emptyView.setSubtitle(R.string.updatenotifications_you_dont_have_updates);
    }

    @Override
    protected void refreshContent() {
        // When this returns true, the loading UI ends later through the listener's item or failure
        // callbacks.
        if (!mController.loadMore()) {
            // nothing was requested: remove the loading UI
            if (isLoading()) {
                showContent();
            }
        }
    }

    @Override
    protected void showContent() {
        // The enable is posted to the refresh layout instead of being run inline. From the first
        // display of content on, swipe-to-refresh stays enabled.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setEnabled(true);
            }
        });
        super.showContent();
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

    private boolean requiresOpenDetailUponCreation() {
        return (mOpenNotificationInfo != null && !TextUtils.isEmpty(mOpenNotificationInfo.type) && mOpenTargetInfo != null);
    }

    private void fetchNewNotificationsHelper() {
        // Guards against triggers that arrive before onViewCreated has created the controller.
        if (mController != null) {
            mController.fetchNewNotifications();
        }
    }

    private void markAsRead(NotificationPojo item) {
        // The item is changed in place and only the visible rows are refreshed. The request is
        // then sent without searching the adapter, because this item has already been updated.
        item.unread = false;
        notifyChangeOnAllVisibleItems();

        markAsRead(item.id, false);
    }

    /**
     * A null or empty id is ignored completely. With updateAdapter true, the adapter is searched
     * on a pool thread, and visible rows are refreshed on the UI thread only if something changed
     * and an activity is still attached.
     */
    private void markAsRead(final String notificationId, boolean updateAdapter) {
        if (!TextUtils.isEmpty(notificationId)) {
            if (updateAdapter) {
                ExecutorMgr.getThreadPoolExecutor().submit(new Runnable() {
                    @Override
                    public void run() {
                        if (mAdapter != null) {
                            boolean changes = mAdapter.markAsRead(notificationId);
                            if (changes) {
                                final FragmentActivity activity = getActivity();
                                if (activity != null) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mAdapter != null) {
                                                notifyChangeOnAllVisibleItems();
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }
                });
            }

            // Success needs no action and failure is only logged. The row stays marked read even
            // if the request fails.
            mController.markAsRead(new IdsListPojo(notificationId), new SimpleCallback<EncoreResponse>() {
                @Override
                public void onSuccess(EncoreResponse data) {
                }

                @Override
                public void onFailure() {
                    Logger.d(TAG, "failed to mark item as read: " + notificationId);
                }
            });
        }
    }

    /**
     * A null list is ignored, and an empty list only clears the loading UI. Otherwise the merge
     * builds a new dataset on a pool thread, and that dataset is applied on the UI thread only
     * while an activity is attached.
     */
    private void onNewerNotificationsLoadedHelper(final ArrayList<NotificationPojo> items) {
        if (items != null) {
            if (items.isEmpty()) {
                showContent();
            } else {
                ExecutorMgr.getThreadPoolExecutor().submit(new Runnable() {
                    @Override
                    public void run() {
                        if (mAdapter != null) {
                            final ArrayList<NotificationPojo> newDs = mAdapter.mergeNewerNotificationsHelper(items);
                            final FragmentActivity activity = getActivity();
                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mAdapter != null) {
                                            mAdapter.updateDataset(newDs);
                                            showContent();
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
            }
        }
    }

    private void markAllAsReadHelper() {
        ExecutorMgr.getThreadPoolExecutor().submit(new Runnable() {
            @Override
            public void run() {
                if (mAdapter != null) {
                    // Marks every adapter item read off the main thread. A full dataset change is
                    // then posted, because any row may have changed.
                    mAdapter.markAllAsRead();

                    final FragmentActivity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mAdapter != null) {
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                }
            }
        });

        // Sent alongside the local change rather than after it. A failure shows a toast and does
        // not undo the rows already marked read.
        mController.markAllAsRead(new SimpleCallback<EncoreResponse>() {
            @Override
            public void onSuccess(EncoreResponse data) {
            }

            @Override
            public void onFailure() {
                ToastHelper.showConnectivityAwareError(0);
            }
        });
    }

    /**
     *
     * ======================== BUS EVENTS =========================
     */

    @Subscribe
    public void onPushNotification(PushReceivedEv ev) {
        // Each push starts a newer fetch. Pushes that arrive while a fetch is pending are dropped
        // by the controller's in-progress flag.
        fetchNewNotificationsHelper();
    }
}
