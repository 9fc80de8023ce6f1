package com.alsatia.encore.ui.fragments.abstracts;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alsatia.android.encoreui.views.EncorePlaceholderView;
import com.alsatia.encore.R;
import com.alsatia.encore.core.Encore;
import com.alsatia.encore.core.bus.EventBus;
import com.alsatia.encore.core.bus.events.PlayerBarVisibilityEv;
import com.alsatia.encore.ui.adapters.AbstractListAdapter;
import com.alsatia.encore.ui.adapters.AbstractRecyclerAdapter;
import com.alsatia.encore.ui.base_ui.EncoreFragment;
import com.alsatia.encore.ui.fragments.interfaces.ITopContainerActivity;
import com.alsatia.encore.ui.views.EncoreRecyclerView;
import com.alsatia.encore.ui.views.header2actionbar.HeaderFragment;
import com.alsatia.encore.utils.AppUtils;
import com.alsatia.encore.utils.ContentSwitcher;
import com.alsatia.encore.utils.Logger;
import com.alsatia.encore.utils.RecyclerHelper;

import java.util.ArrayList;

/**
 * Base for fragments showing a RecyclerView list. A ContentSwitcher swaps between the list and the
 * placeholder's loading, empty, error and no-network views.
 */
public abstract class ListContentFragment<ContentType, AdapterType extends AbstractRecyclerAdapter<ContentType, ?>>
        extends EncoreFragment {

    private static final String TAG = ListContentFragment.class.getSimpleName();


    EncoreRecyclerView mRecyclerView;
    EncorePlaceholderView mPlaceholderView;
	ListEventsListener<ContentType> mListener;
	/**
	 * Starts true so the fragment counts as paused until its first onResume.
	 */
	private boolean mIsPaused = true;
    private AdapterType mAdapter;
    ContentSwitcher mContentSwitcher;
    /**
     * True only after showContent and until loading or error UI is requested; read by
     * onViewCreated.
     */
    private boolean mShowingContent = false;


    public static interface ListEventsListener<T> {
        void onDatasetUpdated(ArrayList<T> dataset);
        void onContentVisibilityChange(boolean isShowing);
    }

    // =================================================================================================
    // LIFECYCLE
    // =================================================================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		mIsPaused = true;

        // The adapter is created once per instance and reused when the view is recreated, so the
        // dataset outlives onDestroyView.
        if (mAdapter == null) {
            mAdapter = onCreateAdapter(getActivity());
        }
    }

	@Override
	public void onResume() {
		super.onResume();
		mIsPaused = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		mIsPaused = true;
	}

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root;

        // With no container, no view is built and mRecyclerView, mPlaceholderView and
        // mContentSwitcher stay unset. isLoading() then reports true.
        if (container == null) {
            Logger.d(TAG, "onCreateView returned null because container is null");
            root = null;
        } else {
            root = inflater.inflate(getLayoutId(), container, false);

            // Both views must exist before the ContentSwitcher is built, since it takes them as
            // arguments.
            initContentView(root);
            initPlaceholderView(root);

            HeaderFragment header = getHeaderFragment();
            // NOTE that depending on the type of rv control, this can't be managed
            // by the rv itself because of the coexistence of one header and one tab strip at a same time
            mContentSwitcher = new ContentSwitcher(TAG, header, mPlaceholderView, mRecyclerView, new ContentSwitcher.ContentInfoProvider() {

                @Override
                public int getContentItemCount() {
                    // Queried lazily, so the switcher always sees the adapter's current content
                    // count.
                    return getAdapterContentItemCount();
                }
            }, getTabVisibilityProvider());
            mContentSwitcher.setContentVisibilityListener(new ContentSwitcher.ContentVisibilityListener() {

                @Override
                public void onContentVisibilityChange(boolean isShowing) {
                    if (mListener != null) {
                        mListener.onContentVisibilityChange(isShowing);
                    }
                }
            });
            if (header != null) {
                // The placeholder is bound to the header height only when a header exists.
                mContentSwitcher.bindPhWithHeader(header.getHeaderHeight());
            }
        }


        return root;
    }

    protected void initContentView(View root) {
        mRecyclerView = (EncoreRecyclerView) root.findViewById(R.id.recycler_view);

        // The RecyclerView's own size does not depend on adapter contents.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(getRecyclerItemAnimator());
        mRecyclerView.setLayoutManager(getLayoutManager(root.getContext()));

        mRecyclerView.setAdapter(mAdapter);

        // header mgmt
        HeaderFragment header = getHeaderFragment();
        if (header != null) {
            // with header
            mRecyclerView.enableHeaderControl(getClass().getSimpleName(), header, true);
        } else {
            mRecyclerView.disableHeaderControl();
        }

        // The activity must implement ITopContainerActivity.
        mRecyclerView.enablePlayerBarControl(((ITopContainerActivity) getActivity()).getPlayerBar());

        // Called after the adapter, layout manager and header control are set.
        onRecyclerViewCreated(mRecyclerView, mRecyclerView.getLayoutManager());
    }

    protected void initPlaceholderView(View root) {
        mPlaceholderView = (EncorePlaceholderView) root.findViewById(R.id.placeholder_view);
        mPlaceholderView.emptyView.setOnClickListener(getEmptyListClickListener());
        mPlaceholderView.errorView.setOnClickListener(getErrorRetryClickListener());
        // No-network shares the error retry behaviour.
        mPlaceholderView.noNetworkView.setOnClickListener(getErrorRetryClickListener());

        // call abstract method
        onPlaceholderViewCreated(mPlaceholderView);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //noinspection ConstantConditions
        if (mShowingContent && !mContentSwitcher.isShowingContent(true)) {
            /**
             * The content switch happened too early, show the content again
             */
            Encore.get().getThreadedHandler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    showContent();
                }
            }, 100);
        }
    }

    public void setListener(ListEventsListener<ContentType> listener) {
        mListener = listener;
    }

    protected void updateDataset(ArrayList<ContentType> dataset) {
        // Only AbstractListAdapter instances get the data. If throwOrLog only logs, the listener
        // and showContent still run with the adapter unchanged.
        if (mAdapter instanceof AbstractListAdapter) {
            ((AbstractListAdapter) mAdapter).updateDataset(dataset);
        } else {
            // TODO implement other different kind adapters
            AppUtils.throwOrLog(TAG, "Not yet implemented adapter type: " + mAdapter.getClass().getSimpleName());
        }

        if (mListener != null) {
            mListener.onDatasetUpdated(dataset);
        }

        // Also called for an empty dataset; the switcher learns the item count through the
        // ContentInfoProvider.
        showContent();
    }

    /** Override to return the child-specific header fragment */
    protected abstract HeaderFragment getHeaderFragment();
    /** Override to return the layout ID for the child-specific layout */
    protected abstract int getLayoutId();
    /** Override to provide the child-specific layout manager */
    protected abstract RecyclerView.LayoutManager getLayoutManager(Context context);
    @Nullable
    protected abstract ContentSwitcher.TabVisibilityProvider getTabVisibilityProvider();
    /** Override to set child-specific items after creation of the recycler view */
    protected abstract void onRecyclerViewCreated(RecyclerView recyclerView, RecyclerView.LayoutManager layoutManager);
    /** Override to set child-specific strings for the placeholder view after creation */
    protected abstract void onPlaceholderViewCreated(EncorePlaceholderView placeholderView);
    /** Override to add a child-specific adapter that can receive model updates */
    protected abstract AdapterType onCreateAdapter(Context context);
    /** Override to reload the content */
    protected abstract void refreshContent();


    /** Override to change the behaviour of the placeholder view */
    protected View.OnClickListener getEmptyListClickListener() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // check again
                requestLoadingUi();

                // The loading UI is shown first and the reload starts 500 ms later.
                Encore.get().getUiHandler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        refreshContent();
                    }
                }, 500);
            }
        };
    }

    /** Override to change the behaviour of the placeholder view */
    protected View.OnClickListener getErrorRetryClickListener() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                requestLoadingUi();

                Encore.get().getUiHandler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        refreshContent();
                    }
                }, 500);
            }
        };
    }

    /**
     * @return true if there is content to scroll, i.e. the list has items.
     * False otherwise
     */
    public boolean hasScrollableContent() {
        // Scrollable only when the list is actually shown with at least one item.
        return !isError() && !isLoading() && getAdapterContentItemCount() > 0;
    }


    /**
     * @return true if it is not visible to the user
     */
    public boolean isFragmentPaused() {
        return mIsPaused;
    }

    protected AdapterType getAdapter() {
        return mAdapter;
    }

    protected int getAdapterContentItemCount() {
        // 0 before onCreate has created the adapter.
        return (mAdapter == null) ? 0 : mAdapter.getContentItemCount();
    }

    /** Helper method that avoids exposing the private adapter */
    protected boolean isHeaderOrFooter(int position) {
        // Requires the adapter to exist, i.e. onCreate has run.
        return mAdapter.isHeaderOrFooter(position);
    }

    /**
     * @return true if loading, or if the content switcher isn't set up yet
     */
    public boolean isLoading() {
		// With no switcher yet, the fragment counts as loading.
		return mContentSwitcher != null ? mContentSwitcher.isLoading() : true;
	}

    /**
     * @return true if no content is visible and it is because of an error
     */
    private boolean isError() {
        // With no switcher yet, the fragment never counts as in error.
        return mContentSwitcher != null ? mContentSwitcher.isInErrorState() : false;
    }

    //-----------------------------------------------------------------------------------------
    // Others

    /**
     * Displays the content through the content switcher and keeps track of it
     */
    protected void showContent() {
        mContentSwitcher.showContent();
        mShowingContent = true;
    }


    /**
     * Displays the loading view through the content switcher
     */
    protected void requestLoadingUi() {
        mShowingContent = false;
        mContentSwitcher.requestLoadingUi();
    }

    /**
     * Displays the error view through the content switcher
     */
    protected void requestErrorUi() {
        mContentSwitcher.requestErrorUi();
        mShowingContent = false;
    }

    //-----------------------------------------------------------------------------------------
    // Events

    /** Called when this view has been selected */
    public void onSelected() {
        // apply actions
        boolean contentScrolls = hasScrollableContent();

        // With nothing to scroll, the player bar is forced visible; otherwise the recycler view is
        // asked to recheck it.
        if (!contentScrolls) {
            // _Force_ bar to be shown
            EventBus.get().post(new PlayerBarVisibilityEv(true, true));
        } else if (mRecyclerView != null) {
            mRecyclerView.forcePlayerBarCheck();
        }

        // tab selection already triggers pager's adjusting of the header fragment but we need not an instant update,
        // but further changes to contentScrolls
        HeaderFragment header = getHeaderFragment();
        if (header != null) {
            header.setContentScrolls(TAG, contentScrolls);
        }
    }

    protected EncoreRecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    /** Scrolls to a specific item with optional animation */
    protected void scrollToItem(final ContentType item, final boolean animated) {
        // do it on a separate thread
        new Thread(new Runnable() {

            @Override
            public void run() {
                // indexOf runs on the new thread; the scroll is posted back to the view's own
                // thread.
                final int position = getAdapter().indexOf(item);
                // A missing item is only logged; nothing scrolls.
                if (position < 0) {
                    Logger.w(TAG, "Couldn't find item on adapter: " + item);
                } else {
                    mRecyclerView.post(new Runnable() {

                        @Override
                        public void run() {
                            if (animated) {
                                RecyclerHelper.smoothScrollToPosition(mRecyclerView, position);
                            } else {
                                RecyclerHelper.scrollToPosition(mRecyclerView, position);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Returns a proper RecyclerView item animator for List UI components. Meant to be overriden
     * by sublcasses that require a different behaviour
     *
     * @return the recyclerView item animator to be attached to the recyclerView
     */
    protected RecyclerView.ItemAnimator getRecyclerItemAnimator() {
        return RecyclerHelper.getDefaultItemAnimator();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


}
