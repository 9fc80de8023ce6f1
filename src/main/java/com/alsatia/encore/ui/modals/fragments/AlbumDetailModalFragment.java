/*
 * Shows an album in a modal screen: a square parallax header with the cover, titles, tags and a
 * play button sits above a social bar and a nested content fragment. onCreate reads the arguments
 * built by newInstance, onViewCreated wires the views, and onActivityCreated takes the toolbar
 * helper and player bar from a host that must implement ITopContainerActivity. The album passed in
 * is first replaced by a fuller copy fetched from the REST activity endpoint, and its social info
 * is refreshed separately through SocialManager. A press on the play button waits until the
 * content fragment has finished its extra work, and mPlayPending carries an early press forward
 * until the content reports that it is visible.
 */
package com.alsatia.encore.ui.modals.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsatia.android.encoreui.anims.AttentionSeekers;
import com.alsatia.android.encoreui.views.EncoreImageView;
import com.alsatia.android.sdk.core.EncoreSdk;
import com.alsatia.android.sdk.rest.pojo.AlbumPojo;
import com.alsatia.android.sdk.rest.pojo.ArtistPojo;
import com.alsatia.android.sdk.rest.pojo.social.SocialInfo;
import com.alsatia.android.sdk.rest.pojo.social.SocialSubjectPojo;
import com.alsatia.encore.R;
import com.alsatia.encore.core.data_source.CollectionCacheHelper;
import com.alsatia.encore.core.data_source.LibraryDataManager;
import com.alsatia.encore.core.music.player.PlayerManager;
import com.alsatia.encore.core.navigation.Navigation;
import com.alsatia.encore.core.sdk.SimpleCallback;
import com.alsatia.encore.ui.adapters.pojo.media.FansAlbumPojo;
import com.alsatia.encore.ui.adapters.pojo.media.FansArtistPojo;
import com.alsatia.encore.ui.adapters.pojo.media.FansPlayablePojo;
import com.alsatia.encore.ui.fragments.interfaces.ITopContainerActivity;
import com.alsatia.encore.ui.options.OptionsActivityInfo;
import com.alsatia.encore.ui.views.PlayerBar;
import com.alsatia.encore.ui.views.SocialBarView;
import com.alsatia.encore.ui.views.header2actionbar.HeaderFragment;
import com.alsatia.encore.ui.views.progress.EncoreLoadingWheel2;
import com.alsatia.encore.ui.views.tags.StaticTagsView;
import com.alsatia.encore.utils.AppUtils;
import com.alsatia.encore.utils.DeviceInfo;
import com.alsatia.encore.utils.ToolbarHelper;
import com.alsatia.encore.utils.picasso.EncorePicasso;
import com.alsatia.encore.utils.picasso.PicassoHelper;
import com.alsatia.encore.utils.pojo.InterActivityInfo;
import com.alsatia.encore.utils.sdk.FansAvailabilityHelper;
import com.alsatia.encore.utils.sdk.FansSdkHelper;
import com.alsatia.encore.utils.social.SocialManager;
import com.alsatia.encore.utils.stats.StatsMgr;
import com.alsatia.encore.utils.user.UserManager;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

public class AlbumDetailModalFragment extends HeaderFragment {

    /* CONSTANTS */

    private static final String TAG = AlbumDetailModalFragment.class.getSimpleName();

    // Behavior Specific
    private static final boolean HEADER_PIC_GRADUAL_LOAD = true;

    // Keys
    private static final String KEY_ITEM = "key_item";
    /**
     * This key and the next one store the album id and the scroll flag in the arguments Bundle.
     * The album itself goes under KEY_ITEM.
     */
    private static final String KEY_ITEM_ID = "key_item_id";
    private static final String KEY_SCROLL_TO_COMMENTS_ON_CREATION = "key_scroll_to_comments_asap";

    /* MEMBERS */

    String mItemId;
    /**
     * Starts as the parcelled argument, and hydrateAlbum's success replaces it with a fuller copy.
     * Because every callback reads the field rather than a captured copy, they all see the latest
     * album.
     */
    FansAlbumPojo mAlbum;

    // State
    boolean mScrollToCommentsOnCreation;
    /**
     * Set when play is pressed before the content fragment has finished fetching.
     * onContentVisibilityChange retries the play, and a play that goes ahead clears the flag.
     */
    boolean mPlayPending;
    /**
     * False until the first onResume, so the rehydration in onResume runs only when the screen
     * comes back, not on its first appearance.
     */
    boolean mHasResumed;

    // Data hydrated through services
    ArrayList<FansPlayablePojo> mPlayables;

    // Host Activity
    ToolbarHelper mToolbarHelper;
    PlayerBar mPlayerBar;

    // Header
    EncoreImageView mHeaderImage;
    ViewGroup mTitlesContainer;
    TextView mMainTitle;
    TextView mSecondaryTitle;
    StaticTagsView mStaticTags;
    EncoreLoadingWheel2 mHeaderBtn;

    // Social Info
    SocialBarView mSocialBarView;

    // Content
    DetailModalsContentFragment mContentFragment;

    /* LIFECYCLE */

    public static AlbumDetailModalFragment newInstance(String itemId, AlbumPojo item,
                                                       boolean scrollToCommentsAsap) {
        // Rejects null arguments straight away; a null here would otherwise fail later when
        // onCreate or the header setup reads them.
        if (itemId == null || item == null) {
            throw new IllegalArgumentException("Params can't be null");
        }

        // Sanity check on param
        if (!(item instanceof FansAlbumPojo)) {
            // If throwOrLog returns, the item is wrapped in a FansAlbumPojo, because onCreate
            // reads KEY_ITEM back straight into a FansAlbumPojo field.
            AppUtils.throwOrLog(TAG, "Received item not of Fans variety");
            item = new FansAlbumPojo(item);
        }

        Bundle args = new Bundle();
        args.putString(KEY_ITEM_ID, itemId);
        args.putParcelable(KEY_ITEM, item);
        args.putBoolean(KEY_SCROLL_TO_COMMENTS_ON_CREATION, scrollToCommentsAsap);

        AlbumDetailModalFragment fragment = new AlbumDetailModalFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Parallax settings
        setHeaderBackgroundScrollMode(1);
        setHeaderTitleScrollMode(1);
        setHeaderBackgroundParallaxFactor(2.2f);
        setHeaderTitleParallaxFactor(6f);

        // Scroll top margin
        Resources res = context.getResources();
        setTopScrollMargin(res.getDimensionPixelSize(R.dimen.toolbar_height));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            mItemId = args.getString(KEY_ITEM_ID);
            mAlbum = args.getParcelable(KEY_ITEM);
            mScrollToCommentsOnCreation = args.getBoolean(KEY_SCROLL_TO_COMMENTS_ON_CREATION);

            // Attaches any cached social state to the album before the views are built. onResume
            // repeats this when the screen returns.
            SocialManager.get().injectSocialInfo(mAlbum);
        }
    }

    @Override
    public View onCreateHeaderView(LayoutInflater inflater, ViewGroup container) {
        View headerView = inflater.inflate(R.layout.view_album_modal_header, container, false);

        // Header is a square
        ViewGroup.LayoutParams params = headerView.getLayoutParams();
        // Sets the height to the screen width. getHeaderPicSizePx uses the same width, so the
        // cover request matches the header's size.
        params.height = DeviceInfo.get().getScreenWidth();

        return headerView;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View contentView = inflater.inflate(R.layout.layout_media_modal_content, container,
                false);

        // Set content height
        ViewGroup.LayoutParams params = contentView.getLayoutParams();
        // The content fills the screen below the top margin; for example, a screen height of 1920
        // px with a 168 px margin gives 1752 px.
        params.height = DeviceInfo.get().getScreenHeight(true) - getTopMargin();

        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Header views
        mHeaderImage = (EncoreImageView) view.findViewById(android.R.id.background);
        mTitlesContainer = (ViewGroup) view.findViewById(R.id.texts_container);
        mMainTitle = (TextView) mTitlesContainer.findViewById(R.id.header_main_title);
        mSecondaryTitle = (TextView) mTitlesContainer.findViewById(R.id.header_secondary_title);
        mStaticTags = (StaticTagsView) view.findViewById(R.id.tags_view);
        mHeaderBtn = (EncoreLoadingWheel2) view.findViewById(R.id.header_icon);

        // Header setup
        initHeaderViewsConfig();
        // Passing false makes initHeaderWithContent start the album fetch once. The fetch's
        // success calls it again with true.
        initHeaderWithContent(mAlbum, false);

        // Social Info
        mSocialBarView = (SocialBarView) view.findViewById(R.id.social_bar);

        // Content
        initContentViewsConfig();
        // Runs after mSocialBarView has been looked up, because both this call and the listener
        // setup above it use the social bar.
        initContentViewWithContent(mAlbum, savedInstanceState);

        registerHeaderScrollListener(mOnHeaderScrollListener);

        // Initial scroll
        if (mScrollToCommentsOnCreation) {
            // The scroll runs 600 ms later from the view's message queue, after this method and
            // the host's setup have returned.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollToTopCommentHelper(true);
                }
            }, 600);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Fails fast on the wrong host. The toolbar helper and player bar fetched below are used
        // by the scroll, click and options handlers.
        if (!(getActivity() instanceof ITopContainerActivity)) {
            throw new RuntimeException("This fragment requires an ITopContainerActivity as parent");
        }

        ITopContainerActivity activity = (ITopContainerActivity) getActivity();
        mToolbarHelper = activity.getToolbarHelper();
        mPlayerBar = activity.getPlayerBar();

        // Adjust toolbar title and premium badge
        mToolbarHelper.updateTitle(getToolbarTitleString());
        mToolbarHelper.setPremiumBadgeVisibility(FansAvailabilityHelper.requiresPremiumLabel (mAlbum));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Ensure states gets rehydrated
        if (mHasResumed && mAlbum != null) {
            SocialManager.get().injectSocialInfo(mAlbum);
            mSocialBarView.updateWithSocialInfo(mAlbum.getSocialInfo());

            CollectionCacheHelper cacheHelper = LibraryDataManager.get().getCacheHelper();
            cacheHelper.updateItem(mAlbum);
            if (mPlayables != null) {
                cacheHelper.updateItems(new ArrayList<>(mPlayables));
            }
            mSocialBarView.setIsAddedToCollection(FansSdkHelper.AlsatiaMedia.isFullyCollected(mAlbum, mPlayables), false);
        }
        mHasResumed = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancels the Picasso requests tagged with this fragment, since the header image they
        // target goes away with the view.
        EncorePicasso.get().cancelTag(this);
    }

    /* INITS */

    private String getToolbarTitleString() {
        return (String) mMainTitle.getText();
    }

    private void initHeaderViewsConfig() {
        mHeaderImage.setFadeFromCache(false);
        mHeaderImage.setFadeTime(450);
        mHeaderImage.setUseCustomTransition(true);

        // Artist Container
        mTitlesContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the page of the first artist whose role is "main"; if there is none, the
                // tap does nothing. The current player-bar visibility is passed to the next
                // screen.
                ArtistPojo mainArtist = FansSdkHelper.Album.getFirstArtistWithRole(mAlbum,
                        "main");
                if (mainArtist != null) {
                    Navigation.openArtistPage(getActivity(), new FansArtistPojo(mainArtist),
                            new InterActivityInfo(mPlayerBar.isHidden(), false, false,
                                    MaterialMenuDrawable.IconState.X), true);
                }
            }
        });

        // Big Header Button
        mHeaderBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_DOWN plays the bounce and ACTION_UP starts playback, and both consume the
                // event. Every other action returns false, so a cancelled gesture never starts
                // playback.
                boolean consumes = true;
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // Bounce feedback
                        AttentionSeekers.touchFeedback(mHeaderBtn.getBackgroundLayout());
                        break;
                    case MotionEvent.ACTION_UP:
                        requestContentPlay();
                        break;
                    default:
                        consumes = false;
                        break;
                }

                return consumes;
            }
        });
    }

    private void requestContentPlay() {
        // The spinner starts at once and keeps spinning while a play is pending, until a later
        // call succeeds.
        mHeaderBtn.setLoadingState(EncoreLoadingWheel2.LoadingState.LOADING);

        // Until the content fragment's extra fetch is done there are no playables to queue. The
        // flag makes onContentVisibilityChange call this method again.
        if (!mContentFragment.isAdditionalWorkComplete()) {
            // Fetching more stuff
            mPlayPending = true;
        }
        else {
            // The play is recorded at once. After 450 ms the queue from the content fragment
            // starts playing at index 0 and the spinner is set to finished with an argument of
            // 200.
            StatsMgr.get().registerPlay(mAlbum);

            mHeaderBtn.postDelayed(new Runnable() {
                @Override
                public void run() {
                    PlayerManager.get().setPlayablesAndPlayFrom(mContentFragment.generatePlayQueueHelper(), 0);
                    mHeaderBtn.setLoadingState(EncoreLoadingWheel2.LoadingState.LOADING_FINISHED, 200);
                }
            }, 450);
            mPlayPending = false;
        }
    }

    private void initHeaderWithContent(AlbumPojo album, boolean alreadyHydrated) {
        mMainTitle.setText(FansSdkHelper.Album.getDisplayTitle(album));
        mSecondaryTitle.setText(FansSdkHelper.Album.getDisplayArtist(album));

        // With no tags the tag view is hidden entirely instead of being left empty.
        if (album.tags != null) {
            mStaticTags.setTags(album.tags);
            mStaticTags.setVisibility(View.VISIBLE);
        }
        else {
            mStaticTags.setVisibility(View.GONE);
        }

        // Load initial pics
        int screenWidth = getHeaderPicSizePx();
        PicassoHelper.gradualLoad(EncorePicasso.get(),
                FansSdkHelper.Album.getCoverGradualReq(album, true),
                FansSdkHelper.Album.getCoverGradualReq(album, screenWidth),
                R.drawable.ph_album_dark, R.drawable.ph_album_dark, this, (Target) mHeaderImage);

        // Only the first call, from onViewCreated, fetches. hydrateAlbum's success passes true, so
        // the fetch does not trigger another fetch.
        if (!alreadyHydrated) {
            hydrateAlbum();
        }
    }

    private void initContentViewsConfig() {
        mSocialBarView.setOnSocialBarClickListener(new SocialBarView.OnSocialBarClickListener() {
            @Override
            public void onClickedLike(boolean like) {
                // like is the current state. The bar flips right away, and then like or unlike is
                // called; for example, like=false shows the album as liked and calls likeAlbum.
                // The callback then puts the returned social info in place of this guessed state.
                SocialBarView.Helper.setLikedHelper(mSocialBarView, !like);

                if (!like) {
                    SocialManager.get().likeAlbum(mItemId, getLikeSocialActionCallback());
                }
                else {
                    SocialManager.get().unlikeAlbum(mItemId, getLikeSocialActionCallback());
                }
            }

            @Override
            public void onClickedComment(boolean liked) {
                // The comment button ignores its liked argument and only scrolls to the comments.
                scrollToTopCommentHelper(true);
            }

            @Override
            public void onClickAddTo(boolean added) {
                // Add-to does nothing until onAdditionalContentFetched has filled mPlayables.
                if (mPlayables != null) {
                    Navigation.openAddTo(getActivity(), mAlbum, mPlayables, true);
                }
            }

            @Override
            public void onClickShare() {
                SocialManager.get().shareAsLink(getContext(), mAlbum);
            }

            @Override
            public void onClickOptions() {
                // Passes a copy of the playables, or null if they have not arrived yet.
                ArrayList<FansPlayablePojo> alternatePlayables =
                        mPlayables != null ? new ArrayList<>(mPlayables) : null;

                Navigation.openItemOptions(getActivity(), mAlbum,
                        new OptionsActivityInfo.Builder(mPlayerBar.isHidden(), false, false).
                                calledFromAlbum(true).albumPlayables(alternatePlayables).build());
            }
        });
    }

    private SocialManager.SocialActionCallback getLikeSocialActionCallback() {
        return new SocialManager.SocialActionCallback() {
            @Override
            public void onResult(boolean success, SocialInfo socialInfo) {
                // Stores the returned social info on the album and redraws the bar, replacing the
                // state set optimistically by onClickedLike.
                mAlbum.setSocialInfo(socialInfo);
                mSocialBarView.updateWithSocialInfo(socialInfo);
            }
        };
    }

    private void initContentViewWithContent(final FansAlbumPojo item, Bundle savedInstanceState) {
        // Add-to is marked as loading while the playables are still unknown. The bar first shows
        // the social info the item came with, and hydrateSocial then asks for fresh data.
        mSocialBarView.setIsAddToLoading(true);
        mSocialBarView.updateWithSocialInfo(item.social);
        hydrateSocial();

        // Reuses a restored child fragment when there is one, so that it keeps its state across
        // recreation.
        mContentFragment = getContentFragmentHelper(mItemId, savedInstanceState);
        mContentFragment.setEventsListener(new DetailModalsContentFragment.ContentEventsListener() {
            @Override
            public void onWriteCommentModeChange(boolean enabledWriteCommentMode) {
                if (enabledWriteCommentMode) {
                    // Write-comment mode collapses the header fully; turning the mode off leaves
                    // the header as it is.
                    fullyCloseHeader(true);
                }
            }

            @Override
            public void onContentVisibilityChange(boolean visible) {
                // This is where a deferred play request from requestContentPlay is retried.
                if (visible && mPlayPending) {
                    requestContentPlay();
                }
            }

            @Override
            public void onCommentsSocialInfoChanged() {
                // A change in the comments' social info (such as the comment count) starts a fresh
                // social hydration for the album.
                hydrateSocial();
            }

            @Override
            public void onAdditionalContentFetched(List<? extends Parcelable> additionalContent) {
                // Treats the extra content as album playables and copies it into a new list, so
                // the fragment's own list is never changed here.
                mPlayables = new ArrayList<>((List<FansPlayablePojo>) additionalContent);

                // Update add to
                mSocialBarView.setIsAddedToCollection(FansSdkHelper.AlsatiaMedia.isFullyCollected(item, mPlayables), true);
            }
        });

        // Only a fresh start adds the fragment; after a restore the child manager already holds
        // the fragment it restored.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction().add(R.id.content_fragment_container,
                    mContentFragment).setTransition(FragmentTransaction.TRANSIT_NONE).commit();
        }
    }

    private DetailModalsContentFragment getContentFragmentHelper(String itemId,
                                                                 Bundle savedInstanceState) {
        DetailModalsContentFragment contentFragment;

        // With saved state, looks up the surviving fragment by its container id and builds a new
        // one only if that lookup finds nothing.
        if (savedInstanceState == null) {
            contentFragment = buildNewContentFragmentHelper(itemId);
        } else {
            // Find if nested fragment survived
            contentFragment = (DetailModalsContentFragment) getChildFragmentManager().
                    findFragmentById(R.id.content_fragment_container);
            if (contentFragment == null) {
                contentFragment = buildNewContentFragmentHelper(itemId);
            }
        }
        return contentFragment;
    }

    private DetailModalsContentFragment buildNewContentFragmentHelper(String itemId) {
        DetailModalsContentFragment contentFragment;
        // Build new from item id
        contentFragment = DetailModalsContentFragment.newInstance(itemId,
                0, null);
        return contentFragment;
    }

    /* SERVICE CALLS */

    private void hydrateAlbum() {
        // Posted to the tag view's queue so the request starts after the current setup pass. It
        // asks for the album by the active context id and mItemId.
        mStaticTags.post(new Runnable() {
            @Override
            public void run() {
                EncoreSdk.get().getRestClient().getActivity().getAlbum(UserManager.get().
                        getActiveCtxId(), mItemId, new SimpleCallback<SocialSubjectPojo>() {
                    @Override
                    public void onSuccess(SocialSubjectPojo social) {
                        // Casts the returned details to FansAlbumPojo and keeps the social info
                        // already held by mAlbum, because it may have been updated in the
                        // meantime. The header is then drawn again with true so no new fetch
                        // starts; a failure leaves the original album in place.
                        FansAlbumPojo finerAlbum = (FansAlbumPojo) social.details;

                        // Reinject social
                        finerAlbum.social = mAlbum.social;
                        mAlbum = finerAlbum;

                        initHeaderWithContent(mAlbum, true);
                    }
                    @Override
                    public void onFailure() {}
                });
            }
        });
    }

    private void hydrateSocial() {
        mSocialBarView.post(new Runnable() {
            @Override
            public void run() {
                // Asks SocialManager for the album's default fields by id type. The first result
                // becomes the album's social info and is shown in the bar.
                String[] hydrateFields = FansSdkHelper.Social.getDefaultHydrateFieldsFor(mAlbum);
                SocialManager.get().hydrate(FansSdkHelper.Social.getIdTypeFor(mAlbum),
                        new SocialManager.SocialHydrateCallback() {
                            @Override
                            public void onSuccess(List<SocialInfo> socialInfos) {
                                mAlbum.setSocialInfo(socialInfos.get(0));
                                mSocialBarView.updateWithSocialInfo(mAlbum.social);
                            }
                            @Override
                            public void onFailure() {}
                        }, hydrateFields);
            }
        });
    }

    /* PRIVATE HELPERS */

    protected int getHeaderPicSizePx() {
        return DeviceInfo.get().getScreenWidth();
    }

    /**
     * Collapses the header with animation and then scrolls the content. Before the content
     * fragment exists, only the collapse happens.
     */
    private void scrollToTopCommentHelper(boolean smooth) {
        fullyCloseHeader(true);
        if (mContentFragment != null) {
            mContentFragment.scrollToTopComment(smooth);
        }
    }

    /* LISTENERS */

    private final OnHeaderScrollChangedListener mOnHeaderScrollListener = new OnHeaderScrollChangedListener() {
        @Override
        public void onHeaderScrollChanged(float progress, int maxScroll, int scroll, int scrollDelta) {
            // Header content fades faster than the scroll moves; for example, progress 0.5 gives
            // alpha 1 − 0.65 = 0.35, and the toolbar title gets the complement, 0.65.
            final float headerContentAlpha = 1 - 1.3f * progress;
            getHeaderHeaderView().setAlpha(headerContentAlpha);

            // The toolbar helper and player bar are set only in onActivityCreated, so each one is
            // checked for null before use.
            if (mToolbarHelper != null) {
                mToolbarHelper.updateTitleAlpha(1 - headerContentAlpha);
            }

            if (mPlayerBar != null) {
                // Passes the scroll delta on so the player bar can react to the scroll, with false
                // as its second argument.
                mPlayerBar.handleScrollEv(scrollDelta, false);
            }
        }
    };
}
