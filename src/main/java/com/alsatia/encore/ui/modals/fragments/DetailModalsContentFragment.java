/*
 * Shows the content list of a detail modal: an optional block of leading items (album tracks,
 * passed in or fetched) followed by a paged list of social comments, plus an overlay for writing a
 * new comment. The item id and modal type arrive as arguments, and onCreate builds the adapter and
 * picks a CommentsController by type, so both exist before onCreateView wires the RecyclerView,
 * sticky headers, paginator and write-comment box to them. The controller's listener feeds comment
 * pages into the adapter, placing them after the leading items, while ContentSwitcher shows
 * loading until the data is in. Playable clicks and bus events build a play queue from the leading
 * items, and lifecycle calls are forwarded to the controller, the event bus and
 * PlayableAdapterHelper.
 */
package com.alsatia.encore.ui.modals.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alsatia.android.encoreui.anims.AnimHelper;
import com.alsatia.android.encoreui.lists.layout_managers.EncoreLinearLayoutManager;
import com.alsatia.android.encoreui.lists.paginator.Paginate;
import com.alsatia.android.encoreui.progress.LoadingHelper;
import com.alsatia.android.encoreui.views.EncorePlaceholderView;
import com.alsatia.android.encoreui.views.text.EncoreEditText;
import com.alsatia.android.sdk.core.EncoreSdk;
import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.android.sdk.rest.pojo.media.playables.CataloguePlayablePojo;
import com.alsatia.android.sdk.rest.pojo.social.SocialComment;
import com.alsatia.android.sdk.rest.pojo.social.SocialEntityPojo;
import com.alsatia.encore.R;
import com.alsatia.encore.core.bus.EventBus;
import com.alsatia.encore.core.bus.events.PlayableLoadVideoEv;
import com.alsatia.encore.core.bus.events.PlayableOptionClickEv;
import com.alsatia.encore.core.bus.events.onCommentCreatorClickEv;
import com.alsatia.encore.core.music.player.PlayerManager;
import com.alsatia.encore.core.navigation.Navigation;
import com.alsatia.encore.core.sdk.SimpleCallback;
import com.alsatia.encore.ui.adapters.AbstractRecyclerAdapter;
import com.alsatia.encore.ui.adapters.DetailModalsContentAdapter;
import com.alsatia.encore.ui.adapters.DetailModalsContentAdapterSticky;
import com.alsatia.encore.ui.adapters.pojo.media.FansArtistPojo;
import com.alsatia.encore.ui.adapters.viewholders.details_modals.comments.WriteCommentViewHolder;
import com.alsatia.encore.ui.fragments.interfaces.ITopContainerActivity;
import com.alsatia.encore.ui.modals.activities.DetailModalActivity;
import com.alsatia.encore.ui.modals.comments.controllers.AlbumCommentsController;
import com.alsatia.encore.ui.modals.comments.controllers.ArtistCommentsController;
import com.alsatia.encore.ui.modals.comments.controllers.CommentsController;
import com.alsatia.encore.ui.modals.comments.controllers.EventCommentsController;
import com.alsatia.encore.ui.modals.comments.controllers.PhotoCommentsController;
import com.alsatia.encore.ui.modals.comments.controllers.PlayableCommentsController;
import com.alsatia.encore.ui.modals.comments.controllers.SocialVideoCommentsController;
import com.alsatia.encore.ui.options.OptionsActivityInfo;
import com.alsatia.encore.ui.views.EncoreRecyclerView;
import com.alsatia.encore.ui.views.header2actionbar.HeaderFragment;
import com.alsatia.encore.utils.AppUtils;
import com.alsatia.encore.utils.ContentSwitcher;
import com.alsatia.encore.utils.PlayableAdapterHelper;
import com.alsatia.encore.utils.RecyclerHelper;
import com.alsatia.encore.utils.ToastHelper;
import com.alsatia.encore.utils.pojo.InterActivityInfo;
import com.alsatia.encore.utils.pojo.PremiumOverviewResult;
import com.alsatia.encore.utils.sdk.FansAvailabilityHelper;
import com.alsatia.encore.utils.sdk.FansSdkHelper;
import com.alsatia.encore.utils.sticky_headers.EncoreStickyHeadersClickListener;
import com.alsatia.encore.utils.user.UserManager;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.squareup.otto.Subscribe;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersTouchListener;

import java.util.ArrayList;
import java.util.List;

public class DetailModalsContentFragment extends Fragment {

    private final String TAG = DetailModalsContentFragment.class.getSimpleName();

    private static final boolean ANIMATE_COMMENT_UPDATES    = true;
    private static final long    WRITE_COMMENT_TOGGLE_ANIM_DURATION = 250;

    static final boolean         FEATURE_WRITE_COMMENTS_STICKY_HEADER   = true;
    static final boolean         SMOOTH_SCROLL_ENABLED   = true;

    /**
     * Argument bundle keys written by newInstance and read back in onCreate.
     */
    static final String KEY_ITEM_ID      = "detail_modals_content_fragment.item_id";
    static final String KEY_ITEM_TYPE    = "detail_modals_content_fragment.item_type";
    static final String KEY_ITEM_CONTENT = "detail_modals_content_fragment.content";

    EncoreRecyclerView                mRecyclerView;
    EncorePlaceholderView             mPlaceholderView;
    ViewGroup                         mWriteCommentContainer;
    /**
     * Created in onCreate, before any view exists, so the album fetch and the comments controller
     * can write into it while the view is still being built. initContentView assigns it a
     * DetailModalsContentAdapterSticky, which is what the StickyRecyclerHeadersAdapter casts in
     * onCreateView depend on.
     */
    DetailModalsContentAdapter        mAdapter;
    StickyRecyclerHeadersDecoration   mStickyHeadersDecor;
    EncoreLinearLayoutManager         mLinearLayoutManager;
    WriteCommentViewHolder            mWriteCommentVh;
    PlayableAdapterHelper             mPlayableAdapterHelper;
    ContentSwitcher                   mContentSwitcher;
    Paginate                          mPaginate;

    CommentsController                mCommentsController;
    String                            mItemId;
    int                               mItemType;
    /**
     * Leading items shown before the comments; null or empty means none. For albums it holds the
     * tracks, and its size is the adapter index of the first comment.
     */
    ArrayList<? extends Parcelable>   mAdditionalContent;
    ContentEventsListener             mEventsListener;

    /**
     * True when the leading items must be fetched remotely. mAdditionalWorkComplete turns true in
     * the fetch's onPostResultCallback and gates dismissing the loading UI in onInitialDataset.
     */
    boolean mRequiresAdditionalWork;
    boolean mAdditionalWorkComplete;
    boolean mContentIncludesPlayables;
    /**
     * Set after the user's own comment is posted, so the next batch of newer comments scrolls the
     * list to the top comment and clears the flag.
     */
    boolean mPendingOwnCommentLoad;
    boolean mWriteCommentsMode;

    /**
     * Shared by the empty, error and no-network placeholders: any tap switches to loading and then
     * asks the controller to poll again.
     */
    private final View.OnClickListener mRefreshContentListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Show loading ui before requesting content
            mContentSwitcher.requestLoadingUi();
            // Give a few ms of delay before requesting content, so loading ui has time to appear
            mPlaceholderView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCommentsController.requestPollRefresh();
                }
            }, 500);
        }
    };

    /**
     * Attached to the comment box only while write mode is on. It fades the send button in when
     * the text becomes a valid comment and out when it stops being one.
     */
    private TextWatcher mSendCommentEnabler = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            // The button counts as shown only when VISIBLE with alpha above zero. A fade starts
            // only when validity and this state disagree, so typing more valid text does not
            // restart the animation on every keystroke.
            boolean isVisible = mWriteCommentVh.sendBtn.getVisibility() == View.VISIBLE && mWriteCommentVh.sendBtn.getAlpha() > 0;
            boolean isValidComment = mCommentsController.isValidComment(s.toString());

            if (isValidComment && !isVisible) {
                AnimHelper.fadeToState(mWriteCommentVh.sendBtn, 1, WRITE_COMMENT_TOGGLE_ANIM_DURATION, View.VISIBLE);
            } else if (!isValidComment && isVisible) {
                AnimHelper.fadeToState(mWriteCommentVh.sendBtn, 0, WRITE_COMMENT_TOGGLE_ANIM_DURATION, View.GONE);
            }
        }
    };

    // Lifecycle management ********************************************************************************************************************************************************************************

    public static DetailModalsContentFragment newInstance(String id, int itemType, @Nullable ArrayList<? extends Parcelable> itemContent) {
        // itemContent may be null; onCreate then reads back null and the list starts with comments
        // only.
        Bundle args = new Bundle();
        args.putString(KEY_ITEM_ID, id);
        args.putInt(KEY_ITEM_TYPE, itemType);
        args.putParcelableArrayList(KEY_ITEM_CONTENT, itemContent);

        DetailModalsContentFragment fragment = new DetailModalsContentFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            mItemId = arguments.getString(KEY_ITEM_ID, null);
            // -1 marks a missing type; together with a null id it makes onCreate throw instead of
            // building a fragment without an item.
            mItemType = arguments.getInt(KEY_ITEM_TYPE, -1);
            mAdditionalContent = arguments.getParcelableArrayList(KEY_ITEM_CONTENT);
            mContentIncludesPlayables = contentIncludesPlayables(mItemType);
        }

        if (arguments != null && mItemId != null && mItemType != -1) {
            // Runs in onCreate rather than onCreateView so mAdapter and mCommentsController exist
            // before initRecyclerView and the listeners in onCreateView use them.
            initContentView(mItemId, mItemType);
        } else {
            throw new IllegalArgumentException("Missing item id and/or type arguments");
        }
    }

    // Content and logic initialization ********************************************************************************************************************************************************************

    private void initContentView(String itemId, int itemType) {
        // Setup list adapter
        mAdapter = new DetailModalsContentAdapterSticky(mContentIncludesPlayables);
        // Only playables start playback, with contentPos used as the start index into the queue
        // from generatePlayQueueHelper; comment clicks are ignored here.
        mAdapter.setOnItemClickListener(new AbstractRecyclerAdapter.OnItemClickListener<Object>() {
            @Override
            public void onItemClick(AbstractRecyclerAdapter adapter, View view, Object item, int contentPos) {
                if (item instanceof PlayablePojo) {
                    requestSongLoad((PlayablePojo)item, contentPos, false);
                }
            }
        });

        // Preloaded items go in first, so comments added later sit behind them and the leading
        // block stays at the top.
        if (mAdditionalContent != null) {
            mAdapter.addAll(mAdditionalContent);
        }

        // Example: an album opened with a null or empty track list needs the fetch; an album
        // passed 12 tracks, or any other type, is complete at once.
        mRequiresAdditionalWork = requiresAdditionalWork(itemType);
        if (mRequiresAdditionalWork) {
            mAdditionalWorkComplete = false;
            initAdditionalContent(itemId, itemType);
        } else {
            mAdditionalWorkComplete = true;
        }

        // Created last, after the leading items are settled, with the active user context id.
        mCommentsController = createCommentsController(itemId, UserManager.get().getActiveCtxId(), itemType);
    }

    /**
     * Builds the play queue from the leading items alone, in their order, skipping anything that
     * is not a PlayablePojo, so comments never enter the queue. Returns an empty list when there
     * are no leading items.
     */
    protected List<PlayablePojo> generatePlayQueueHelper() {
        ArrayList<PlayablePojo> queue = new ArrayList<>();

        if (mAdditionalContent != null) {
            for (Object item : mAdditionalContent) {
                if (item instanceof PlayablePojo) {
                    queue.add((PlayablePojo) item);
                }
            }
        }

        return queue;
    }

    private boolean requiresAdditionalWork(int itemType) {
        // Only albums fetch remotely, and only when no tracks were passed in.
        return (getAdditionalContentSize() <= 0) && (itemType == DetailModalActivity.MODAL_TYPE_ALBUM);
    }

    private void initAdditionalContent(String itemId, int itemType) {
        switch (itemType) {
            case DetailModalActivity.MODAL_TYPE_ALBUM:
                // Fetches the album's tracks; on success they are put in front of the list and
                // handed to the events listener.
                EncoreSdk.get().getRestClient().getCatalogue().getAlbums().getPlayables(itemId, new SimpleCallback<List<CataloguePlayablePojo>>() {
                    @Override
                    public void onSuccess(List<CataloguePlayablePojo> data) {
                        updateAdditionalContent(data);

                        if (mEventsListener != null) {
                            mEventsListener.onAdditionalContentFetched(data);
                        }
                    }

                    @Override
                    public void onFailure() {
                        ToastHelper.showConnectivityAwareError(0);
                    }

                    @Override
                    public void onPostResultCallback() {
                        // Marks the fetch as done and dismisses loading; onInitialDataset
                        // dismisses loading only once this flag is true.
                        mAdditionalWorkComplete = true;
                        mContentSwitcher.dismissLoadingUi();
                    }
                });
                break;
        }
    }

    @SuppressWarnings("unchecked")
    private void updateAdditionalContent(List<? extends Parcelable> data) {
        // The size is read before the field is replaced. With 0, the fetched items are inserted at
        // adapter index 0, ahead of any comments already shown; a non-zero size means leading
        // items already existed and nothing is inserted into the adapter.
        int prevContent = getAdditionalContentSize();
        mAdditionalContent = new ArrayList<>(data);

        if (prevContent == 0) {
            mAdapter.addAll(0, mAdditionalContent);
        } else {
            AppUtils.throwOrLog(TAG, "updateAdditionalContent should only be invoked when there isn't additional content yet");
        }
    }

    private CommentsController createCommentsController(String itemId, String userCtxId, int itemType) {
        // This listener is how the controller drives the fragment: it delivers the first page,
        // older pages, newer comments and post results, and each callback writes into mAdapter at
        // a position relative to the leading items.
        CommentsController.CommentsListener commentsListener = new CommentsController.CommentsListener() {

            @Override
            public void onPostCommentSuccess(SocialComment comment) {
                // Hides the loading shown by the send button, clears and closes the write box,
                // then polls so the new comment arrives through onNewerCommentsLoaded.
                LoadingHelper.hideLoading();
                mWriteCommentVh.commentBox.setText("");
                toggleWriteCommentMode(false);
                // Consumed in onNewerCommentsLoaded, which jumps to the top comment without
                // animation once the refreshed data lands.
                mPendingOwnCommentLoad = true;

                // trigger a refresh to get up-to-date data
                mCommentsController.requestPollRefresh();
            }

            @Override
            public void onPostCommentFailure() {
                LoadingHelper.hideLoading();
                ToastHelper.showConnectivityAwareError(0);
            }

            @Override
            public void onMoreCommentsLoaded(ArrayList<SocialComment> comments) {
                // Older pages go to the end of the list, after every comment already loaded.
                mAdapter.addAll(comments);
            }

            @Override
            public void onNewerCommentsLoaded(List<SocialComment> comments) {
                // Newer comments are inserted right after the leading items, at the head of the
                // comments: with 12 tracks they start at index 12, with none at index 0.
                mAdapter.addAll(getAdditionalContentSize(), comments);

                if (mPendingOwnCommentLoad) {
                    scrollToTopComment(false);
                    mPendingOwnCommentLoad = false;
                }

                // Rebinds the rows on screen besides inserting the new ones, then tells the events
                // listener that the social info changed.
                notifyChangeOnAllVisibleItems();

                if (mEventsListener != null) {
                    mEventsListener.onCommentsSocialInfoChanged();
                }
            }

            @Override
            public void onInitialDataset(ArrayList<SocialComment> comments) {
                // The first page replaces the whole dataset, so the leading items are copied back
                // in front of the comments; otherwise the tracks would drop out of the list.
                if (getAdditionalContentSize() > 0) {
                    // Additional content goes before the comments
                    ArrayList<Object> newDataset = new ArrayList<>(mAdditionalContent);
                    newDataset.addAll(comments);
                    mAdapter.updateDataset(newDataset);
                } else {
                    mAdapter.updateDataset(comments);
                }

                // While the album fetch is still running, loading stays up and that fetch's
                // onPostResultCallback dismisses it.
                if (mAdditionalWorkComplete) {
                    mContentSwitcher.dismissLoadingUi();
                }
            }

            @Override
            public void hasMoreData(boolean hasMoreData) {
                // mPaginate is built in onCreateView while the controller exists from onCreate, so
                // this can arrive before there is a paginator.
                if (mPaginate != null) {
                    mPaginate.setHasMoreDataToLoad(hasMoreData);
                }
            }
        };

        CommentsController controller;

        // Maps the modal type to a controller. Playables and video playables share one controller,
        // and any other type throws, so an unknown type fails in onCreate.
        switch (itemType) {
            case DetailModalActivity.MODAL_TYPE_ALBUM:
                controller = new AlbumCommentsController(itemId, userCtxId, commentsListener);
                break;
            case DetailModalActivity.MODAL_TYPE_ARTIST:
                controller = new ArtistCommentsController(itemId, userCtxId, commentsListener);
                break;
            case DetailModalActivity.MODAL_TYPE_EVENT:
                controller = new EventCommentsController(itemId, userCtxId, commentsListener);
                break;
            case DetailModalActivity.MODAL_TYPE_PLAYABLE:
            case DetailModalActivity.MODAL_TYPE_VIDEO_PLAYABLE:
                controller = new PlayableCommentsController(itemId, userCtxId, commentsListener);
                break;
            case DetailModalActivity.MODAL_TYPE_SOCIAL_VIDEO:
                controller = new SocialVideoCommentsController(itemId, userCtxId, commentsListener);
                break;
            case DetailModalActivity.MODAL_TYPE_PHOTO:
                controller = new PhotoCommentsController(itemId, userCtxId, commentsListener);
                break;
            default:
                throw new RuntimeException("Unexpected modal item type: " + itemType);
        }

        return controller;
    }

    /**
     * Count is last minus first visible position plus one, so first 3 and last 8 notify 6 rows
     * starting at 3. The count stays 0 when the layout manager reports no visible items.
     */
    private void notifyChangeOnAllVisibleItems() {
        int firstVisible = mLinearLayoutManager.findFirstVisibleItemPosition();
        int numVisible = Math.max(0, mLinearLayoutManager.findLastVisibleItemPosition() - firstVisible + (firstVisible < 0 ? 0 : 1));

        mAdapter.notifyItemRangeChanged(firstVisible, numVisible);
    }

    // Ui Initialization ***********************************************************************************************************************************************************************************

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate and configure the view
        View root = inflater.inflate(R.layout.fragment_modals_content, container, false);

        // The recycler comes first: it binds mAdapter to the list, and the sticky decoration and
        // paginator below attach to mRecyclerView.
        initRecyclerView(root);
        initPlaceholderView(root);

        mWriteCommentContainer = (ViewGroup)root.findViewById(R.id.write_comment_container);
        // The write box is bound to the active user's context.
        mWriteCommentVh = new WriteCommentViewHolder(mWriteCommentContainer.findViewById(R.id.write_comment_view), 2, UserManager.get().getActiveCtx());
        // Pressing back while the box has focus leaves write mode, which also hides the overlay
        // and the keyboard.
        mWriteCommentVh.commentBox.setOnBackInterceptor(new EncoreEditText.OnBackInterceptor() {
            @Override
            public boolean onPreImeBack() {
                toggleWriteCommentMode(false);
                return false;
            }
        });
        // Tapping the container itself closes write mode.
        mWriteCommentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleWriteCommentMode(false);
            }
        });
        mWriteCommentVh.sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loading stays up until onPostCommentSuccess or onPostCommentFailure hides it.
                LoadingHelper.showLoading(getActivity());
                mCommentsController.postComment(mWriteCommentVh.commentBox.getText().toString());
            }
        });

        // The cast relies on mAdapter being the sticky adapter created in initContentView.
        mStickyHeadersDecor = new StickyRecyclerHeadersDecoration((StickyRecyclerHeadersAdapter) mAdapter);
        mRecyclerView.addItemDecoration(mStickyHeadersDecor);
        // Only whole-dataset notifications reach onChanged, which rebuilds the cached header
        // views; range inserts and changes arrive through other observer methods and leave the
        // headers as they are.
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                mStickyHeadersDecor.invalidateHeaders();
            }
        });

        if (FEATURE_WRITE_COMMENTS_STICKY_HEADER) {
            EncoreStickyHeadersClickListener stickyHeaderTouchListener = new EncoreStickyHeadersClickListener(mRecyclerView, mStickyHeadersDecor, (StickyRecyclerHeadersAdapter) mAdapter);
            // Any sticky header tap, whatever its position or id, opens write mode.
            stickyHeaderTouchListener.setOnHeaderClickListener(new StickyRecyclerHeadersTouchListener.OnHeaderClickListener() {
                @Override
                public void onHeaderClick(View header, int position, long headerId) {
                    toggleWriteCommentMode(true);
                }
            });

            mRecyclerView.addOnItemTouchListener(stickyHeaderTouchListener);
        }

        // Scrolling within 7 items of the end asks the controller for an older page, but never on
        // an empty adapter. Loading state and end of data come from the controller, and
        // hasMoreData updates the paginator.
        mPaginate = Paginate.with(mRecyclerView, new Paginate.Callbacks() {
            @Override
            public void onLoadMore() {
                mCommentsController.requestLoadMode();
            }

            @Override
            public boolean isLoading() {
                return mCommentsController.isLoadingInProgress();
            }

            @Override
            public boolean hasLoadedAllItems() {
                return mCommentsController.hasLoadedAllItems();
            }
        })
        .setLoadingTriggerThreshold(7)
        .setLoadMoreOnEmptyAdapter(false)
        .build();

        return root;
    }

    private void initRecyclerView(View root) {
        mRecyclerView = (EncoreRecyclerView)root.findViewById(R.id.recycler_content);
        mRecyclerView.setHasFixedSize(true);
        mLinearLayoutManager = new EncoreLinearLayoutManager(root.getContext());
        mLinearLayoutManager.setSmoothScrollbarEnabled(true);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setItemAnimator(RecyclerHelper.getCommentsItemAnimator());
        // The adapter already exists from onCreate, so the list is bound with any preloaded items.
        mRecyclerView.setAdapter(mAdapter);

        // Inside a HeaderFragment the list also drives that fragment's header.
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof HeaderFragment) {
            mRecyclerView.enableHeaderControl(TAG, (HeaderFragment)parentFragment, false);
        }

        // The host activity must implement ITopContainerActivity, or this cast throws; the list
        // then controls the player bar.
        mRecyclerView.enablePlayerBarControl(((ITopContainerActivity) getActivity()).getPlayerBar());
    }

    private void initPlaceholderView(View root) {
        mPlaceholderView = (EncorePlaceholderView)root.findViewById(R.id.placeholder_view);
        mPlaceholderView.emptyView.setIcon(R.drawable.xl_refresh);
        mPlaceholderView.emptyView.setTitle(R.string.common_common_error_oops);
        mPlaceholderView.emptyView.setSubtitle(R.string.common_common_error_generic_content_subtitle);
        mPlaceholderView.emptyView.setTextColor(Color.parseColor("#99FFFFFF"));

        mPlaceholderView.errorView.setIcon(R.drawable.xl_refresh);
        mPlaceholderView.errorView.setTitle(R.string.common_common_error_oops);
        mPlaceholderView.errorView.setSubtitle(R.string.common_common_error_generic_content_subtitle);
        mPlaceholderView.errorView.setSubtitleTextColor(Color.parseColor("#CCFFFFFF"));

        mPlaceholderView.noNetworkView.setIcon(R.drawable.ic_ph_noconnection_white);
        mPlaceholderView.noNetworkView.setTextColor(Color.parseColor("#99FFFFFF"));

        // All three placeholder states retry through mRefreshContentListener.
        mPlaceholderView.emptyView.setOnClickListener(mRefreshContentListener);
        mPlaceholderView.errorView.setOnClickListener(mRefreshContentListener);
        mPlaceholderView.noNetworkView.setOnClickListener(mRefreshContentListener);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Built here because it needs both the recycler view and the adapter; it is started and
        // stopped in onStart and onStop and released in onDestroyView.
        mPlayableAdapterHelper = new PlayableAdapterHelper(mRecyclerView, mAdapter);
        mPlayableAdapterHelper.setAdapterContainsPlayables(mContentIncludesPlayables);

        Fragment parentFragment = getParentFragment();
        HeaderFragment headerFragment = null;

        if (parentFragment instanceof HeaderFragment) {
            headerFragment = (HeaderFragment)parentFragment;
        }

        // Switches between the placeholder and the content container; mRefreshContentListener and
        // the data callbacks drive it through requestLoadingUi and dismissLoadingUi.
        mContentSwitcher = new ContentSwitcher(TAG, headerFragment, mPlaceholderView, view.findViewById(R.id.content_container), new ContentSwitcher.ContentInfoProvider() {
            @Override
            public int getContentItemCount() {
                return 1; // Always in content
            }
        }, null);

        // Under a header the placeholder is bound to the header height; otherwise it fills the
        // frame, centered.
        if (headerFragment != null) {
            mContentSwitcher.bindPhWithHeader(headerFragment.getHeaderHeight());
        } else {
            mPlaceholderView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        }

        // Forwards visibility changes to the events listener when one is set.
        mContentSwitcher.setContentVisibilityListener(new ContentSwitcher.ContentVisibilityListener() {
            @Override
            public void onContentVisibilityChange(boolean isShowing) {
                if (mEventsListener != null) {
                    mEventsListener.onContentVisibilityChange(isShowing);
                }
            }
        });
    }

    @Override
    public void onStart() {
        // Registered only while started, so the @Subscribe handlers below run only between onStart
        // and onStop.
        EventBus.get().register(this);
        mPlayableAdapterHelper.onUiStart();
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Comment polling follows the fragment's resume and pause.
        mCommentsController.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mCommentsController.onPause();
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
        super.onDestroyView();
    }

    // Element methods and interaction logic ***************************************************************************************************************************************************************

    private boolean contentIncludesPlayables(int itemType) {
        // Only albums carry playable leading items; the flag configures the adapter and
        // PlayableAdapterHelper.
        boolean includesPlayables = false;

        if (itemType == DetailModalActivity.MODAL_TYPE_ALBUM) {
            includesPlayables = true;
        }

        return includesPlayables;
    }

    public boolean isAdditionalWorkComplete() {
        return mAdditionalWorkComplete;
    }

    public void scrollToTopComment(boolean animated) {
        if (!animated) {
            // The top comment sits at the index equal to the number of leading items; the jump
            // puts it at the top edge with no offset.
            mLinearLayoutManager.scrollToPositionWithOffset(getAdditionalContentSize(), 0);
        } else if (SMOOTH_SCROLL_ENABLED) {
            RecyclerHelper.shortSmoothScrollToPosition(mRecyclerView, getAdditionalContentSize(), 10);
        }
    }

    public void setEventsListener(ContentEventsListener eventsListener) {
        mEventsListener = eventsListener;
    }

    private int getAdditionalContentSize() {
        return mAdditionalContent == null? 0 : mAdditionalContent.size();
    }

    private boolean isPlayerBarHidden() {
        // Requires the host to be a DetailModalActivity, a narrower type than the
        // ITopContainerActivity initRecyclerView needs.
        return ((DetailModalActivity)getActivity()).getPlayerBar().isHidden();
    }

    public boolean isInWriteCommentMode() {
        return mWriteCommentsMode;
    }

    public void toggleWriteCommentMode(boolean writeCommentMode) {
        // A request for the current mode does nothing, so the text watcher is never attached twice
        // and the events listener hears only real changes.
        if (writeCommentMode == mWriteCommentsMode) {
            return;
        }

        mWriteCommentsMode = writeCommentMode;

        if (writeCommentMode) {
            // Entering scrolls the first comment into view, fades the overlay in, watches the text
            // to enable sending and raises the keyboard.
            scrollToTopComment(true);
            AnimHelper.fadeToState(mWriteCommentContainer, 1, WRITE_COMMENT_TOGGLE_ANIM_DURATION, View.VISIBLE);
            mWriteCommentVh.commentBox.addTextChangedListener(mSendCommentEnabler);
            AppUtils.requestKeyboard(mWriteCommentVh.commentBox);
        } else {
            // Leaving reverses each step; typed text stays in the box, since only a successful
            // post clears it.
            AnimHelper.fadeToState(mWriteCommentContainer, 0, WRITE_COMMENT_TOGGLE_ANIM_DURATION, View.GONE);
            mWriteCommentVh.commentBox.removeTextChangedListener(mSendCommentEnabler);
            AppUtils.dismissKeyboard(mWriteCommentVh.commentBox);
        }

        if (mEventsListener != null) {
            mEventsListener.onWriteCommentModeChange(writeCommentMode);
        }
    }

    // Events **********************************************************************************************************************************************************************************************

    @Subscribe
    public void onOptionsClick(PlayableOptionClickEv ev) {
        // Opens options for the chosen playable, with the album flag when this modal shows an
        // album.
        Navigation.openItemOptions(getActivity(), ev.getPlayable(), getOptionsActivityInfo());
    }

    @Subscribe
    public void onCommentCreatorClickEv(onCommentCreatorClickEv ev) {
        // Only artist creators open a page; their details are cast to FansArtistPojo, and other
        // creators are ignored.
        if (ev.isArtist()) {
            SocialEntityPojo creator = ev.getCreator();
            Navigation.openArtistPage(getActivity(), (FansArtistPojo)creator.details, new InterActivityInfo(isPlayerBarHidden(), false, false, MaterialMenuDrawable.IconState.X));
        }
    }

    @Subscribe
    public void onVideoClick(PlayableLoadVideoEv ev) {
        // Converts the event's adapter position to a content position and asks for video to be
        // preferred.
        requestSongLoad(ev.getPlayable(), mAdapter.getContentPos(ev.getPosition()), true);
    }

    // Song load methods ***********************************************************************************************************************************************************************************

    private void requestSongLoad(PlayablePojo item, int startFrom, boolean preferVideo) {
        // The premium helper decides: when no load should happen the player is paused instead,
        // otherwise the queue from generatePlayQueueHelper plays from startFrom.
        PremiumOverviewResult res = FansAvailabilityHelper.showGoPremiumHelper(getActivity(), item);

        if (!res.shouldRequestSongLoad()) {
            PlayerManager.get().pausePlayer();
        } else {
            PlayerManager.get().setPlayablesAndPlayFrom(generatePlayQueueHelper(), startFrom, FansSdkHelper.Playable.getMediaTypeHelper(item, preferVideo));
        }
    }

    // General helper methods ******************************************************************************************************************************************************************************

    private OptionsActivityInfo getOptionsActivityInfo() {
        // Built from the player bar state; album modals also set calledFromAlbum.
        OptionsActivityInfo.Builder builder = new OptionsActivityInfo.Builder(isPlayerBarHidden(), false, false);

        if (mItemType == DetailModalActivity.MODAL_TYPE_ALBUM) {
            builder.calledFromAlbum(true);
        }

        return builder.build();
    }

    /**
     * Optional host callbacks; every call site checks for null, so the fragment works without a
     * listener.
     */
    public interface ContentEventsListener {

        void onContentVisibilityChange(boolean isShowing);

        void onAdditionalContentFetched(List<? extends Parcelable> data);

        void onCommentsSocialInfoChanged();

        void onWriteCommentModeChange(boolean writeCommentMode);
    }
}
