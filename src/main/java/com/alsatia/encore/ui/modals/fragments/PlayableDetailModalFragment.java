/*
 * Shows a modal detail screen for one playable item: a collapsing header that switches between an
 * audio layout (song row) and a taller video layout (preview plus song row), a social bar, and a
 * child content fragment below. newInstance packs the arguments. onCreate reads them back, checks
 * the requested mode against the item's streams and picks which video mode the audio/video toggle
 * leads to. onViewCreated binds the views and makes the first switchMode call, which opens or
 * closes the header. Play requests pass a premium check before going to PlayerManager with a media
 * type derived from mCurrentMode. Social info is injected on create, re-injected on later resumes,
 * and refreshed over the network through hydrateSocial.
 */
package com.alsatia.encore.ui.modals.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.IntDef;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatia.android.encoreui.sdk.ImageHelper;
import com.alsatia.android.encoreui.sdk.SdkHelper;
import com.alsatia.android.encoreui.views.EncoreImageView;
import com.alsatia.android.sdk.rest.pojo.ExternalVideoStreamPojo;
import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.android.sdk.rest.pojo.StreamPojo;
import com.alsatia.android.sdk.rest.pojo.VideoStreamPojo;
import com.alsatia.android.sdk.rest.pojo.social.SocialInfo;
import com.alsatia.encore.R;
import com.alsatia.encore.core.data_source.LibraryDataManager;
import com.alsatia.encore.core.music.player.PlayerManager;
import com.alsatia.encore.core.music.player.interfaces.IEncorePlayerManager;
import com.alsatia.encore.core.navigation.Navigation;
import com.alsatia.encore.ui.adapters.pojo.media.FansPlayablePojo;
import com.alsatia.encore.ui.fragments.interfaces.ITopContainerActivity;
import com.alsatia.encore.ui.options.OptionsActivityInfo;
import com.alsatia.encore.ui.player.AvToggleController;
import com.alsatia.encore.ui.views.PlayerBar;
import com.alsatia.encore.ui.views.SocialBarView;
import com.alsatia.encore.ui.views.header2actionbar.HeaderFragment;
import com.alsatia.encore.ui.views.progress.EncoreLoadingWheel2;
import com.alsatia.encore.utils.AppUtils;
import com.alsatia.encore.utils.DeviceInfo;
import com.alsatia.encore.utils.ToolbarHelper;
import com.alsatia.encore.utils.picasso.EncorePicasso;
import com.alsatia.encore.utils.picasso.PicassoHelper;
import com.alsatia.encore.utils.pojo.PremiumOverviewResult;
import com.alsatia.encore.utils.sdk.FansAvailabilityHelper;
import com.alsatia.encore.utils.sdk.FansSdkHelper;
import com.alsatia.encore.utils.social.SocialManager;
import com.squareup.picasso.Target;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * Header fragment whose header height, scroll enablement and toggle icon all follow mCurrentMode;
 * the parent activity must implement ITopContainerActivity, which supplies the toolbar helper and
 * player bar.
 */
public class PlayableDetailModalFragment extends HeaderFragment {

    private static final String TAG = PlayableDetailModalFragment.class.getSimpleName();

    /**
     * Display modes; getMediaTypeForCurrentMode maps them to audio, video and YouTube player media
     * types respectively.
     */
    public static final int MODE_AUDIO = 1;
    public static final int MODE_INTERNAL_VIDEO = 2;
    public static final int MODE_SOCIAL_VIDEO = 3;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({MODE_AUDIO, MODE_INTERNAL_VIDEO, MODE_SOCIAL_VIDEO})
    public @interface PlayableMode {}

    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String KEY_ITEM_ID = "key_item_id";
    private static final String KEY_ITEM = "key_item";
    private static final String KEY_SCROLL_TO_COMMENTS_ON_CREATION = "key_scroll_to_comments_asap";
    private static final String KEY_ITEM_MODE = "key_item_mode";
    private static final String KEY_ITEM_MODAL_TYPE = "key_item_modal_type";

    /**
     * mMinHeaderHeight is the audio-layout height set in onAttach and used as top scroll margin;
     * mMaxHeaderHeight is set in onCreateHeaderView and also sizes the header image.
     */
    int mMinHeaderHeight;
    int mMaxHeaderHeight;
    int mDefaultMode = MODE_AUDIO; //default can be changed via key_item_mode

    /**
     * Computed once in onCreate; mHasVideoStream decides the maximum header height and whether the
     * video container is shown at all.
     */
    boolean mHasAudioStream;
    boolean mHasVideoStream;

    String mItemId;
    FansPlayablePojo mItem;

    /**
     * The -1 sentinel lets the first switchMode call detect firstSwitch through mCurrentMode < 0;
     * getMediaTypeForCurrentMode throws while it is still -1.
     */
    @PlayableMode int mCurrentMode = -1; //will be unknown initially
    /**
     * Target of the audio/video toggle when going to video; onCreate sets it to MODE_AUDIO when
     * the item has no video stream.
     */
    @PlayableMode int mVideoMode = MODE_INTERNAL_VIDEO; //default can be changed to social video
    /**
     * Passed unchanged to the content fragment; 3 is used when the arguments lack the key.
     */
    int mModalType = 3;

    private boolean mScrollToCommentsOnCreation;

    PlayerManager mPlayerManager;
    /**
     * False until the first onResume finishes, so that first resume skips the social re-injection
     * that onCreate has just done.
     */
    private boolean mHasResumed;
    PlayerBar mPlayerBar;

    /**
     * Child fragment in content_fragment_container; after recreation it is looked up in the child
     * FragmentManager instead of being rebuilt.
     */
    DetailModalsContentFragment mContentFragment;
    AvToggleController mAvToggleController;
    ToolbarHelper mToolbarHelper;

    //<editor-fold desc="Views">
    View mHeaderView;

    EncoreImageView mHeaderImage;

    ViewGroup mHeaderContent;

    ViewGroup mVideoContainer;
    TextView mVideoTitle;
    TextView mVideoArtist;
    EncoreImageView mVideoPreview;
    EncoreLoadingWheel2 mVideoPlayToggleBtn;

    View mSongView;
    TextView mSongNumber;
    TextView mSongTitle;
    TextView mSongArtist;
    View mPlayBtn;

    ImageView mAudioVideoToggle;

    SocialBarView mSocialBarView;
    //</editor-fold>

    public static PlayableDetailModalFragment newInstance(String id,
                                                          PlayablePojo item,
                                                          boolean scrollToCommentsOnCreation,
                                                          @PlayableMode int mode,
                                                          int modalType) {

        // Both values are required because onCreate reads the id and item back and dereferences
        // the item straight away.
        if(id == null || item == null) {
            throw new IllegalArgumentException("Params can't be null");
        }

        // A plain PlayablePojo is reported through throwOrLog and then wrapped, because onCreate
        // reads the parcelable back as a FansPlayablePojo.
        if(!(item instanceof FansPlayablePojo)) {
            AppUtils.throwOrLog(TAG, "Received item not of Fans variety");
            item = new FansPlayablePojo(item);
        }

        final Bundle args = new Bundle();
        args.putString(KEY_ITEM_ID, id);
        args.putParcelable(KEY_ITEM, item);
        args.putBoolean(KEY_SCROLL_TO_COMMENTS_ON_CREATION, scrollToCommentsOnCreation);
        args.putInt(KEY_ITEM_MODE, mode);
        args.putInt(KEY_ITEM_MODAL_TYPE, modalType);

        final PlayableDetailModalFragment fragment = new PlayableDetailModalFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Header scroll and parallax settings are applied here, before any view is created; the
        // header background moves at 2.2 and the title at 6 as parallax factors.
        setHeaderBackgroundScrollMode(1);
        setHeaderTitleScrollMode(1);
        setHeaderBackgroundParallaxFactor(2.2f);
        setHeaderTitleParallaxFactor(6f);
        // The minimum header height uses the audio layout (toolbar plus song row), so that much of
        // the header stays as the scroll margin even in video mode.
        mMinHeaderHeight = calcHeaderHeight(getResources(), MODE_AUDIO);
        setTopScrollMargin(mMinHeaderHeight);
        mPlayerManager = PlayerManager.get();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle arguments = getArguments();
        if (arguments != null) {
            mItemId = arguments.getString(KEY_ITEM_ID);
            mItem = arguments.getParcelable(KEY_ITEM);
            mScrollToCommentsOnCreation = arguments.getBoolean(KEY_SCROLL_TO_COMMENTS_ON_CREATION);
            // The requested mode falls back to MODE_AUDIO when absent and is then checked against
            // what the item can actually play.
            mDefaultMode = arguments.getInt(KEY_ITEM_MODE, mDefaultMode);
            mDefaultMode = safeCheckDefaultModeForItem(mDefaultMode, mItem); //just a double check
            mModalType = arguments.getInt(KEY_ITEM_MODAL_TYPE, mModalType);

            mHasAudioStream = FansSdkHelper.Playable.hasAudioStream(mItem);
            mHasVideoStream = FansSdkHelper.Playable.hasVideoStream(mItem);
            // Internal-only or both-type video leads the toggle to internal video, no video leads
            // back to audio, and any other stream type is treated as social video.
            final int videoStreamTypes = FansSdkHelper.Streams.getVideoStreamTypes(mItem.getStream());
            if(videoStreamTypes == SdkHelper.Streams.STREAM_TYPE_INTERNAL_ONLY ||
                    videoStreamTypes == SdkHelper.Streams.STREAM_TYPE_BOTH) {
                mVideoMode = MODE_INTERNAL_VIDEO;
            } else if(videoStreamTypes == SdkHelper.Streams.STREAM_TYPE_NONE) {
                //no video stream available
                mVideoMode = MODE_AUDIO;
            } else {
                mVideoMode = MODE_SOCIAL_VIDEO;
            }

            // Runs before the views are built so that initContentViewWithContent can read
            // item.social.
            SocialManager.get().injectSocialInfo(mItem);
        }
    }

    @Override
    public View onCreateHeaderView(LayoutInflater inflater, ViewGroup container) {

        final View headerView = inflater.inflate(R.layout.view_playable_modal_header, container, false);

        // The header is sized for its tallest layout: with a video stream it adds the video
        // height, for example 607 px extra on a 1080 px wide screen.
        if(mHasVideoStream) {
            mMaxHeaderHeight = calcHeaderHeight(container.getResources(), MODE_INTERNAL_VIDEO);
        } else {
            mMaxHeaderHeight = calcHeaderHeight(container.getResources(), MODE_AUDIO);
        }
        headerView.getLayoutParams().height = mMaxHeaderHeight;

        return headerView;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        final View contentView = inflater.inflate(R.layout.layout_media_modal_content, container, false);
        // The content height is fixed at inflation to the screen height (as reported for argument
        // true) minus the current top margin.
        contentView.getLayoutParams().height = DeviceInfo.get().getScreenHeight(true) - getTopMargin();
        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view, savedInstanceState);
        registerHeaderScrollListener(mOnHeaderScrollListener);

        // Must follow initViews because switchMode posts on mHeaderView and updates
        // mAvToggleController; since mCurrentMode is still -1 this first call always applies and
        // does not animate.
        switchMode(mDefaultMode);

        // Deferred by 600 ms instead of running now; scrollToTopCommentHelper closes the header
        // and asks the content fragment, added during initViews, to scroll to the top comment.
        if(mScrollToCommentsOnCreation) {
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollToTopCommentHelper(true);
                }
            }, 600);
        }
    }

    /**
     * Views are bound before initHeaderWithContent and initContentViewWithContent fill them, and
     * mSocialBarView must be bound before the content setup uses it.
     */
    private void initViews(View view, Bundle savedInstanceState) {
        mHeaderView = view.findViewById(R.id.header_view);
        mHeaderImage = (EncoreImageView) view.findViewById(android.R.id.background);
        mHeaderContent = (ViewGroup) getHeaderHeaderView();
        mVideoContainer = (ViewGroup) view.findViewById(R.id.video_container);
        mVideoTitle = (TextView) view.findViewById(R.id.video_title);
        mVideoArtist = (TextView) view.findViewById(R.id.video_artist);
        mVideoPreview = (EncoreImageView) view.findViewById(R.id.video_preview);
        mVideoPlayToggleBtn = (EncoreLoadingWheel2) view.findViewById(R.id.video_play_pause_wheel);
        mSongView = view.findViewById(R.id.playable_view);
        mSongNumber = (TextView) view.findViewById(R.id.song_number);
        mSongTitle = (TextView) view.findViewById(R.id.song_title);
        mSongArtist = (TextView) view.findViewById(R.id.song_artist);
        mPlayBtn = view.findViewById(R.id.song_play);
        mAudioVideoToggle = (ImageView) view.findViewById(R.id.audio_video_toggle);
        // The toggle starts showing the opposite of the default mode, for example the video toggle
        // when starting in audio mode.
        mAvToggleController = new AvToggleController(mAudioVideoToggle, getToggleForModeHelper(mDefaultMode), AvToggleController.THEME_DARK_STATIC);

        initHeaderViewsConfig();
        initHeaderWithContent(mItem, false);

        mSocialBarView = (SocialBarView) view.findViewById(R.id.social_bar);
        initContentViewsConfig();
        initContentViewWithContent(mItem, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The header scroll listener is registered earlier, in onViewCreated, which is why it
        // checks mToolbarHelper and mPlayerBar for null.
        if(!(getActivity() instanceof ITopContainerActivity)) {
            throw new RuntimeException("This fragment requires an ITopContainerActivity as parent");
        }
        final ITopContainerActivity activity = (ITopContainerActivity) getActivity();
        mToolbarHelper = activity.getToolbarHelper();
        mPlayerBar = activity.getPlayerBar();

        mToolbarHelper.updateTitle(getToolbarTitleString());
        mToolbarHelper.setPremiumBadgeVisibility(FansAvailabilityHelper.requiresPremiumLabel(mItem));
    }

    @Override
    public void onResume() {
        super.onResume();

        // On every resume after the first, social info is re-injected and the item refreshed in
        // the library cache, so like, comment and collection state changed on other screens shows
        // here.
        if(mHasResumed && mItem != null) {
            SocialManager.get().injectSocialInfo(mItem);
            mSocialBarView.updateWithSocialInfo(mItem.getSocialInfo());

            LibraryDataManager.get().getCacheHelper().updateItem(mItem);
            mSocialBarView.setIsAddedToCollection(FansSdkHelper.AlsatiaMedia.isCollectionItem(mItem));
        }

        mHasResumed = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels every Picasso request tagged with this fragment so no image is delivered into
        // views that no longer exist.
        EncorePicasso.get().cancelTag(this);
    }

    //<editor-fold desc="Toolbar stuff">
    private String getToolbarTitleString() {
        // The toolbar title is empty, although the scroll listener still fades its alpha in as the
        // header collapses.
        return "";
    }
    //</editor-fold>

    //<editor-fold desc="Header views init">
    private void initHeaderViewsConfig() {
        mHeaderImage.setFadeFromCache(false);
        mHeaderImage.setFadeTime(500);
        // The header image takes the full maximum header height so that it covers the video layout
        // as well.
        mHeaderImage.getLayoutParams().height = mMaxHeaderHeight;
        mHeaderImage.requestLayout();

        mVideoPreview.setFadeFromCache(false);
        mVideoPreview.setUseCustomTransition(true);
        mVideoPreview.setFadeTime(500);
        // Without a video stream the video container is removed, matching the audio-only header
        // height chosen in onCreateHeaderView.
        if(!mHasVideoStream) {
            mVideoContainer.setVisibility(View.GONE);
        }

        // The song row and its play button always request a new play, while the video wheel
        // toggles play/pause when this item is already loaded.
        View.OnClickListener requestPlayClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestContentPlay();
            }
        };
        mSongView.setOnClickListener(requestPlayClickListener);
        mPlayBtn.setOnClickListener(requestPlayClickListener);

        mVideoPlayToggleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleContentPlay();
            }
        });

        mAudioVideoToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle currently shown decides the direction; going to video uses
                // mVideoMode, which can be internal or social video.
                boolean showVideoNext = mAvToggleController.isSwitchToVideoMode(
                        mAvToggleController.getShowingToggleMode());
                switchMode(showVideoNext ? mVideoMode : MODE_AUDIO);
            }
        });
    }

    /**
     * Maps a mode to the toggle that offers the other mode: audio shows the video toggle, either
     * video mode shows the audio toggle. An unknown mode is reported and falls back to the video
     * toggle.
     */
    private int getToggleForModeHelper(@PlayableMode int mode) {
        int toggle;
        switch (mode) {
            case MODE_AUDIO:
                toggle = AvToggleController.MODE_VIDEO_TOGGLE;
                break;
            case MODE_INTERNAL_VIDEO:
            case MODE_SOCIAL_VIDEO:
                toggle = AvToggleController.MODE_AUDIO_TOGGLE;
                break;
            default:
                AppUtils.throwOrLog(TAG, "Unknown playable mode: " + mode);
                toggle = AvToggleController.MODE_VIDEO_TOGGLE;
                break;
        }
        return toggle;
    }

    private boolean isVideoMode(@PlayableMode int mode) {
        return mode == MODE_INTERNAL_VIDEO || mode == MODE_SOCIAL_VIDEO;
    }

    /**
     * Play/pause is toggled only when this same item is already loaded in the media type of the
     * current mode; otherwise a fresh play request is made.
     */
    private void toggleContentPlay() {
        if(isContentSameAsCurrentlyPlayingMedia()) {
            mPlayerManager.togglePlay();
        } else {
            requestContentPlay();
        }
    }

    /**
     * Both the item and the media type must match, so with this item playing as audio, pressing
     * the video wheel starts a new video play.
     */
    private boolean isContentSameAsCurrentlyPlayingMedia() {
        return mItem.equals(mPlayerManager.getCurrentPlayable()) &&
                mPlayerManager.getCurrentMediaType() == getMediaTypeForCurrentMode();
    }

    /**
     * The premium helper decides whether loading is allowed; when it refuses, the player is paused
     * instead of starting this item.
     */
    private void requestContentPlay() {
        final PremiumOverviewResult res = FansAvailabilityHelper.showGoPremiumHelper(getActivity(), mItem);
        if(!res.shouldRequestSongLoad()) {
            PlayerManager.get().pausePlayer();
        } else {
            mPlayerManager.play(mItem, getMediaTypeForCurrentMode());
        }
    }

    /**
     * Throws while mCurrentMode is still the -1 sentinel, so it must only be called after the
     * first switchMode.
     */
    private int getMediaTypeForCurrentMode() {
        int mediaType;
        switch (mCurrentMode) {
            case MODE_AUDIO:
                mediaType = IEncorePlayerManager.MEDIA_TYPE_AUDIO;
                break;
            case MODE_INTERNAL_VIDEO:
                mediaType = IEncorePlayerManager.MEDIA_TYPE_VIDEO;
                break;
            case MODE_SOCIAL_VIDEO:
                mediaType = IEncorePlayerManager.MEDIA_TYPE_YOUTUBE;
                break;
            default:
                throw new RuntimeException("Unknown mode");
        }
        return mediaType;
    }

    /**
     * Text fields are filled on every call, while the toggle, cover image, video preview and
     * hydrateItem are done only when alreadyHydrated is false; a track number of zero or less
     * hides the number view.
     */
    private void initHeaderWithContent(FansPlayablePojo item, boolean alreadyHydrated) {

        final String displayTitle = FansSdkHelper.Playable.getDisplayTitle(item);
        final String displayArtist = FansSdkHelper.Playable.getDisplayArtist(item);
        mVideoTitle.setText(displayTitle);
        mVideoArtist.setText(displayArtist);
        mVideoArtist.setVisibility(TextUtils.isEmpty(displayArtist) ? View.GONE : View.VISIBLE);

        mSongNumber.setText(String.valueOf(item.number));
        mSongNumber.setVisibility(item.number > 0 ? View.VISIBLE : View.GONE);
        mSongTitle.setText(displayTitle);
        mSongArtist.setText(displayArtist);

        if(!alreadyHydrated) {
            initAudioVideoToggle(item);

            // The cover is loaded at list-image size, center-cropped and tagged with this fragment
            // so onDestroyView can cancel it.
            final int headerPicSize = FansSdkHelper.Album.getSizeForListImg();
            PicassoHelper.centerCrop(EncorePicasso.get().load(FansSdkHelper.Playable.getCoverPath(
                            item, headerPicSize)), headerPicSize)
                    .tag(this)
                    .into((Target) mHeaderImage);

            initVideoPreview();
            hydrateItem();
        }
    }

    /**
     * With no available video stream nothing is loaded; a stream that is neither VideoStreamPojo
     * nor ExternalVideoStreamPojo leaves previewPic null, which goes to
     * loadVideoPreviewUriOrPlaceholder along with a placeholder drawable.
     */
    private void initVideoPreview() {
        final StreamPojo videoStream = FansSdkHelper.Streams.getAvailableVideoStream(mItem.getStream(),
                true, true);
        if (videoStream != null) {
            Uri previewPic = null;
            if(videoStream instanceof VideoStreamPojo) {
                previewPic = ImageHelper.getBestMatch(((VideoStreamPojo) videoStream).thumbnail,
                        FansSdkHelper.Playable.getVideoThumbnailSizeList());
            } else if(videoStream instanceof ExternalVideoStreamPojo) {
                previewPic = ImageHelper.getBestMatch(((ExternalVideoStreamPojo) videoStream).thumbnail,
                        FansSdkHelper.Playable.getVideoThumbnailSizeList());
            }

            PicassoHelper.loadVideoPreviewUriOrPlaceholder(EncorePicasso.get(), previewPic,
                    R.drawable.ph_video_dark)
                    .placeholder(R.color.black)
                    .error(R.color.black)
                    .tag(this)
                    .into((Target) mVideoPreview);
        }
    }

    /**
     * The toggle is shown only when the item has both an audio stream or preview and a video
     * stream; the second argument passed to updateVisibility is false in both branches.
     */
    private void initAudioVideoToggle(FansPlayablePojo item) {
        final boolean hasAudioStream = FansSdkHelper.Playable.hasAudioStreamOrPreview(item);
        final boolean hasVideoStream = FansSdkHelper.Playable.hasVideoStream(item);
        if(hasAudioStream && hasVideoStream) {
            mAvToggleController.updateVisibility(true, false);
        } else {
            mAvToggleController.updateVisibility(false, false);
        }
    }
    //</editor-fold>

    //<editor-fold desc="Content views init">
    private void initContentViewsConfig() {

        // Likes update the bar before the network call: the liked flag flips and the count moves
        // by one, then the callback overwrites the bar with the social info it receives.
        mSocialBarView.setOnSocialBarClickListener(new SocialBarView.OnSocialBarClickListener() {
            @Override
            public void onClickedLike(boolean wasLiked) {
                setLikedHelper(!wasLiked);
                if (!wasLiked) {
                    SocialManager.get().like(mItem, getLikeSocialActionCallback());
                } else {
                    SocialManager.get().unlike(mItem, getLikeSocialActionCallback());
                }
            }

            @Override
            public void onClickedComment(boolean wasCommented) {
                scrollToTopCommentHelper(true);
            }

            @Override
            public void onClickAddTo(boolean wasAddedToCollection) {
                // The last argument passed to openAddTo is true.
                Navigation.openAddTo(getActivity(), mItem, true);
            }

            @Override
            public void onClickShare() {
                // Passes whether the current mode is a video mode so the shared link matches what
                // is being shown.
                SocialManager.get().shareAsLink(getContext(), mItem, isVideoMode(mCurrentMode));
            }

            @Override
            public void onClickOptions() {
                // The options builder receives whether the player bar is currently hidden, with
                // false for its other two flags.
                Navigation.openItemOptions(
                        getActivity(),
                        mItem,
                        new OptionsActivityInfo.Builder(
                                mPlayerBar.isHidden(),
                                false,
                                false
                        ).build()
                );
            }
        });
    }

    /**
     * Each call builds a new callback; onResult stores newSocialInfo in mItem and redraws the bar,
     * without reading the successful flag.
     */
    private SocialManager.SocialActionCallback getLikeSocialActionCallback() {
        return new SocialManager.SocialActionCallback() {
            @Override
            public void onResult(boolean successful, SocialInfo newSocialInfo) {
                mItem.setSocialInfo(newSocialInfo);
                mSocialBarView.updateWithSocialInfo(newSocialInfo);
            }
        };
    }

    /**
     * Adjusts the like count locally by one in the direction of the new state.
     */
    private void setLikedHelper(boolean liked) {
        mSocialBarView.setHasLiked(liked);
        if(liked) {
            mSocialBarView.incrementLikes();
        } else {
            mSocialBarView.decrementLikes();
        }
    }

    /**
     * The bar is drawn from the locally injected social info first, and hydrateSocial then
     * refreshes it from the network.
     */
    private void initContentViewWithContent(FansPlayablePojo item, Bundle savedInstanceState) {

        mSocialBarView.setIsAddedToCollection(FansSdkHelper.AlsatiaMedia.isCollectionItem(item));
        mSocialBarView.updateWithSocialInfo(item.social);
        hydrateSocial();

        mContentFragment = getContentFragmentHelper(mItemId, mModalType, savedInstanceState);
        // Entering write-comment mode fully closes the header, and a change in comment social info
        // triggers a new social hydrate.
        mContentFragment.setEventsListener(new DetailModalsContentFragment.ContentEventsListener() {
            @Override
            public void onWriteCommentModeChange(boolean isWriteCommentMode) {
                if(isWriteCommentMode) {
                    fullyCloseHeader(true);
                }
            }
            @Override
            public void onContentVisibilityChange(boolean visible) {

            }
            @Override
            public void onCommentsSocialInfoChanged() {
                hydrateSocial();
            }

            @Override
            public void onAdditionalContentFetched(List<? extends Parcelable> content) {

            }
        });
        // The child fragment is added only on fresh creation; after recreation the child
        // FragmentManager has already restored it into the container.
        if(savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.content_fragment_container, mContentFragment)
                    .setTransition(0)
                    .commit();
        }
    }
    
    /**
     * After recreation the existing child is reused; if none is found in the container a new one
     * is built.
     */
    private DetailModalsContentFragment getContentFragmentHelper(String itemId, int modalType, Bundle savedInstanceState) {
        DetailModalsContentFragment contentFragment;
        if(savedInstanceState == null) {
            contentFragment = buildNewContentFragmentHelper(itemId, modalType);
        } else {
            contentFragment = (DetailModalsContentFragment) getChildFragmentManager()
                    .findFragmentById(R.id.content_fragment_container);
            if(contentFragment == null) {
                contentFragment = buildNewContentFragmentHelper(itemId, modalType);
            }
        }
        return contentFragment;
    }
    
    private DetailModalsContentFragment buildNewContentFragmentHelper(String itemId, int modalType) {
        // The third argument to newInstance is always null here.
        return DetailModalsContentFragment.newInstance(itemId, modalType, null);
    }

    //</editor-fold>

    //<editor-fold desc="Network stuff">
    private void hydrateItem() {
    }

    /**
     * Posted on the social bar and runs later. It requests the default social fields for the
     * item's id type, and on success the first returned info replaces the item's social info; on
     * failure the bar keeps its current values.
     */
    private void hydrateSocial() {
        mSocialBarView.post(new Runnable() {
            @Override
            public void run() {
                final String[] socialFields =
                        FansSdkHelper.Social.getDefaultHydrateFieldsFor(mItem);
                SocialManager.get().hydrate(
                        FansSdkHelper.Social.getIdTypeFor(mItem),
                        new SocialManager.SocialHydrateCallback() {
                            @Override
                            public void onSuccess(List<SocialInfo> infos) {
                                mItem.setSocialInfo(infos.get(0));
                                mSocialBarView.updateWithSocialInfo(mItem.social);
                            }

                            @Override
                            public void onFailure() {
                            }
                        },
                        socialFields);
            }
        });
    }
    //</editor-fold>

    //<editor-fold desc="Mode switching">
    protected void switchMode(final @PlayableMode int playMode) {
        // Calling with the mode already set does nothing, so repeated toggle clicks into the same
        // mode are ignored.
        if (mCurrentMode != playMode) {
            final boolean firstSwitch = mCurrentMode < 0;

            mCurrentMode = playMode;

            // Header movement is posted so it runs once the views are laid out; the toggle icon
            // below updates right away.
            mHeaderView.post(new Runnable() {
                @Override
                public void run() {
                    // Reads mCurrentMode when the post runs, not playMode, so two quick switches
                    // both act on the latest mode.
                    switch (mCurrentMode) {
                        case MODE_AUDIO:
                            // Audio closes the header and then disables header scrolling so the
                            // video area can't be dragged back open.
                            fullyCloseHeader(shouldAnimateModeSwitch(firstSwitch));
                            setHeaderScrollEnabled(false);
                            break;
                        case MODE_INTERNAL_VIDEO:
                        case MODE_SOCIAL_VIDEO:
                            // Video enables header scrolling before opening the header.
                            setHeaderScrollEnabled(true);
                            fullyOpenHeader(shouldAnimateModeSwitch(firstSwitch));
                            break;
                    }
                }
            });

            mAvToggleController.updateWithMode(getToggleForModeHelper(playMode), true);
        }
    }

    /**
     * The first switch after creation jumps without animation, as does any switch while the header
     * is not attached to a window.
     */
    private boolean shouldAnimateModeSwitch(boolean firstSwitch) {
        return !firstSwitch && ViewCompat.isAttachedToWindow(mHeaderView);
    }
    //</editor-fold>

    //<editor-fold desc="Scroll events">
    private final OnHeaderScrollChangedListener mOnHeaderScrollListener = new OnHeaderScrollChangedListener() {
        @Override
        public void onHeaderScrollChanged(float progress, int height, int scroll, int scrollDelta) {
            // Header content fades out faster than the scroll: progress 0 gives alpha 1, 0.5 gives
            // 0.35, and from about 0.77 up the alpha reaches zero or below.
            float headerHeaderViewAlpha = 1 - 1.3f * progress;
            getHeaderHeaderView().setAlpha(headerHeaderViewAlpha);

            if(mToolbarHelper != null) { //should be
                // The toolbar title fades in as the complement, 1.3 × progress, for example 0.65
                // at progress 0.5.
                mToolbarHelper.updateTitleAlpha(1 - headerHeaderViewAlpha);
            }

            if(mPlayerBar != null) { //should be
                // The scroll delta is forwarded so the player bar can react to the same scroll
                // movement.
                mPlayerBar.handleScrollEv(scrollDelta, false);
            }
        }
    };
    //</editor-fold>

    //<editor-fold desc="Misc helpers">
    private int calcHeaderHeight(Resources res, @PlayableMode int mode) {
        final int headerH;
        switch (mode) {
            case MODE_AUDIO:
                headerH = res.getDimensionPixelSize(R.dimen.toolbar_height) +
                        res.getDimensionPixelSize(R.dimen.song_item_height_on_header);
                break;
            case MODE_INTERNAL_VIDEO:
            case MODE_SOCIAL_VIDEO:
                headerH =
                        res.getDimensionPixelSize(R.dimen.toolbar_height) +
                                calcVideoHeight() + res.getDimensionPixelSize(R.dimen.song_item_height_on_header);
                break;
            default:
                throw new RuntimeException("unknown mode: " + mode);
        }
        return headerH;
    }

    private int calcVideoHeight() {
        // Width divided by 1.78 gives roughly a 16:9 height, and adding 0.5 before truncating
        // rounds it: 1080 px wide gives 606.74 and then 607.
        return (int) (DeviceInfo.get().getScreenWidth()/1.78f + 0.5);
    }

    private void scrollToTopCommentHelper(boolean animated) {
        // The header closes with animation even when animated is false; only the content
        // fragment's scroll uses the flag.
        fullyCloseHeader(true);
        if(mContentFragment != null) {
            mContentFragment.scrollToTopComment(animated);
        }
    }

    @PlayableMode
    private int safeCheckDefaultModeForItem(@PlayableMode int desiredMode, FansPlayablePojo item) {
        final int defaultMode = getDefaultModeForPlayable(item); //MODE_AUDIO, MODE_INTERNAL_VIDEO or MODE_SOCIAL_VIDEO
        final int safeCheckedDesiredMode;

        switch (desiredMode) {
            case MODE_AUDIO:
                // Audio mode accepts a preview as well as a full audio stream.
                safeCheckedDesiredMode =
                        FansSdkHelper.Playable.hasAudioStreamOrPreview(item) ? desiredMode : defaultMode;
                break;
            case MODE_INTERNAL_VIDEO:
                safeCheckedDesiredMode =
                        FansSdkHelper.Playable.hasInternalVideoStream(item) ? desiredMode : defaultMode;
                break;
            case MODE_SOCIAL_VIDEO:
                safeCheckedDesiredMode =
                        FansSdkHelper.Playable.isSocialVideo(item) ? desiredMode : defaultMode;
                break;
            default:
                AppUtils.throwOrLog(TAG, "Unknown desired mode: " + desiredMode + "; returning default");
                safeCheckedDesiredMode = defaultMode;
                break;
        }

        return safeCheckedDesiredMode;
    }

    @PlayableMode
    private int getDefaultModeForPlayable(FansPlayablePojo item) {
        return FansSdkHelper.Playable.isVideoItem(item) ?
                FansSdkHelper.Playable.isSocialVideo(item) ?
                        MODE_SOCIAL_VIDEO : MODE_INTERNAL_VIDEO : MODE_AUDIO;
    }

    //</editor-fold>
}
