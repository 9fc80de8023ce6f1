package com.alsatia.encore.ui.modals.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alsatia.android.encoreui.views.EncoreImageView;
import com.alsatia.android.sdk.core.EncoreSdk;
import com.alsatia.android.sdk.rest.pojo.social.SocialInfo;
import com.alsatia.android.sdk.rest.pojo.social.SocialSubjectPojo;
import com.alsatia.android.sdk.rest.pojo.social.post.SocialPostPojo;
import com.alsatia.encore.R;
import com.alsatia.encore.core.sdk.SimpleCallback;
import com.alsatia.encore.ui.adapters.pojo.social.FansSocialPostPojo;
import com.alsatia.encore.ui.fragments.interfaces.ITopContainerActivity;
import com.alsatia.encore.ui.views.PlayerBar;
import com.alsatia.encore.ui.views.SocialBarView;
import com.alsatia.encore.ui.views.header2actionbar.HeaderFragment;
import com.alsatia.encore.utils.DeviceInfo;
import com.alsatia.encore.utils.ToolbarHelper;
import com.alsatia.encore.utils.picasso.EncorePicasso;
import com.alsatia.encore.utils.picasso.PicassoHelper;
import com.alsatia.encore.utils.sdk.FansAvailabilityHelper;
import com.alsatia.encore.utils.sdk.FansSdkHelper;
import com.alsatia.encore.utils.social.SocialManager;
import com.alsatia.encore.utils.user.UserManager;
import com.squareup.picasso.Target;

import java.util.List;

public class SocialDetailModalFragment extends HeaderFragment {

    // Log stuff:
    private static final String TAG = SocialDetailModalFragment.class.getSimpleName();

    private static final String KEY_ITEM_ID = "key_item_id";
    private static final String KEY_ITEM = "key_item";
    private static final String KEY_SCROLL_TO_COMMENTS_ON_CREATION = "key_scroll_to_comments_asap";
    private static final String KEY_ITEM_MODAL_TYPE = "key_item_modal_type"; // optional

    private static final boolean PHOTO_PIC_GRADUAL_LOAD = true;

    // Deps:

    ToolbarHelper mToolbarHelper;
    PlayerBar mPlayerBar;
    SocialBarView mSocialBarView;

    // Vars:
    private boolean mHasResumed;
    FansSocialPostPojo mItem;
    private boolean mScrollToCommentsOnCreation;
    private EncoreImageView mPhotoImage;
    DetailModalsContentFragment mContentFragment;
    SocialSubjectPojo mSocialSubject;
    int mModalType;
    String mItemId;

    public static SocialDetailModalFragment newInstance(String itemId, SocialPostPojo item, boolean scrollToCommentsOnCreation, int modalType) {
        // Both ids are required. Only modal types 6, 7 and 8 are accepted; anything else is
        // rejected before any arguments are built.
        if(itemId == null || item == null) throw new IllegalArgumentException("Params can't be null");
        // only modal types 6, 7 and 8 are supported:
        if(modalType != 6 && modalType != 7 && modalType != 8) {
            throw new IllegalArgumentException("Modal type not supported: " + modalType);
        }

        // onCreate reads the parcel back straight into a FansSocialPostPojo field, so a plain
        // SocialPostPojo is wrapped here before it is stored.
        if(!(item instanceof FansSocialPostPojo)) item = new FansSocialPostPojo(item); // we need a FansSocialPostPojo

        Bundle args = new Bundle();
        args.putString(KEY_ITEM_ID, itemId);
        args.putParcelable(KEY_ITEM, item);
        args.putBoolean(KEY_SCROLL_TO_COMMENTS_ON_CREATION, scrollToCommentsOnCreation);
        args.putInt(KEY_ITEM_MODAL_TYPE, modalType);

        SocialDetailModalFragment fragment = new SocialDetailModalFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public SocialDetailModalFragment() {
        super();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // scroll mode 1 for both header background and title:
        setHeaderBackgroundScrollMode(1);
        setHeaderTitleScrollMode(1);

        setHeaderBackgroundParallaxFactor(2.2f);
        setHeaderTitleParallaxFactor(6f);

        // leave space for the toolbar:
        int topMargin = context.getResources().getDimensionPixelSize(R.dimen.toolbar_height);
        // A margin of the toolbar's height keeps scrolled content from sliding under the toolbar.
        setTopScrollMargin(topMargin);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read params:
        Bundle args = getArguments();

        if (args != null) {
            mItemId = args.getString(KEY_ITEM_ID);
            mItem = args.getParcelable(KEY_ITEM);
            mScrollToCommentsOnCreation = args.getBoolean(KEY_SCROLL_TO_COMMENTS_ON_CREATION);
            // newInstance always stores the modal type, so the fallback to the field's current
            // value (0 on a fresh instance) only applies to arguments built elsewhere.
            mModalType = args.getInt(KEY_ITEM_MODAL_TYPE, mModalType);

            // Refresh the SocialInfo on the session (to minimize chances of having old info):
            SocialManager.get().injectSocialInfo(mItem);
        }
    }

    @Override
    public View onCreateHeaderView(LayoutInflater inflater, ViewGroup container) {
        View header = inflater.inflate(R.layout.view_social_modal_header, container, false);

        // make the header square (height equal to the screen width):
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        // Header height equals the screen width, making it square, matching the width-sized cover
        // requested in getHeaderPicSizePx.
        lp.height = DeviceInfo.get().getScreenWidth();

        return header;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View content = inflater.inflate(R.layout.layout_social_modal_content, container, false);

        // set the content height to screen height - top margin
        ViewGroup.LayoutParams lp = content.getLayoutParams();
        // The content fills the screen below the top margin, so it can scroll up until it meets
        // the toolbar.
        lp.height = DeviceInfo.get().getScreenHeight(true) - getTopMargin();

        return content;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // init the header widgets/views:
        mPhotoImage = (EncoreImageView) view.findViewById(android.R.id.background);
        initHeaderViewsConfig();
        initHeaderWithContent(mItem);

        // init the content widgets/views:
        mSocialBarView = (SocialBarView) view.findViewById(R.id.social_bar);
        initContentViewsConfig();
        initContentViewWithContent(mItem, savedInstanceState);

        // register the header scroll listener:
        registerHeaderScrollListener(mOnHeaderScrollListener);

        // if we are expected to scroll to the main comment, do it after a short delay:
        if (mScrollToCommentsOnCreation) {
            // The 600 ms delay lets the content fragment be added and laid out before scrolling to
            // its top comment.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollToTopCommentHelper(true);
                }
            }, 600);
        }
    }

    /*
     *
     * Header:
     *
     */

    protected int getHeaderPicSizePx() {
        return DeviceInfo.get().getScreenWidth();
    }

    private void initHeaderViewsConfig() {
        mPhotoImage.setFadeFromCache(false);
        mPhotoImage.setFadeTime(500);
        mPhotoImage.setUseCustomTransition(true);
    }

    private void initHeaderWithContent(FansSocialPostPojo item) {
        // do some hydrating:
        hydrateItem(item);

        int photoPicSize = getHeaderPicSizePx();
        // The list-sized cover loads first, then the full-width cover replaces it. Both share the
        // same placeholder and are tagged with this fragment for cancellation.
        PicassoHelper.gradualLoad(EncorePicasso.get(), FansSdkHelper.Social.getCoverGradualReq(item, FansSdkHelper.Social.getPhotoListSize()),
                FansSdkHelper.Social.getCoverGradualReq(item, photoPicSize),
                R.drawable.ph_photos_dark, R.drawable.ph_photos_dark, this, (Target) mPhotoImage);
    }

    private final OnHeaderScrollChangedListener mOnHeaderScrollListener = new OnHeaderScrollChangedListener() {
        // The title alpha is 1.3 times the header scroll progress. At progress 0 it is 0, at 0.5
        // it is 0.65, and it reaches 1 at about 0.77, before the header is fully gone. Past that
        // point values above 1, up to 1.3, are passed through unclamped.
        @Override
        public void onHeaderScrollChanged(float headerViewScrollProgress, int headerViewHeight, int headerViewScroll, int dy) {
            // header scroll progress calculated according to height:
            float transformedProgress = 1 - 1.3f * headerViewScrollProgress; // take the original progress (which goes from 0 to 1 when the header is all visible until it's gone)
            // and transform it so that the progress goes from 1 towards 0 faster than the header scrolls out

            if(mToolbarHelper != null) mToolbarHelper.updateTitleAlpha(1 - transformedProgress);

            // handle PlayerBar scroll events:
            if(mPlayerBar != null) mPlayerBar.handleScrollEv(dy, false);
        }
    };

    /*
     *
     * Content:
     *
     */

    private void initContentViewsConfig() {
        // config the social bar:
        mSocialBarView.setOnSocialBarClickListener(new SocialBarView.OnSocialBarClickListener() {
            @Override
            public void onClickedLike(boolean forcedState) {
                // The like state flips in the UI before the request. The callback then replaces it
                // with whatever SocialInfo comes back, whether or not the call succeeded.
                SocialBarView.Helper.setLikedHelper(mSocialBarView, !forcedState); // change the UI right away

                // link the API call:
                if(!forcedState) { // just liked
                    SocialManager.get().like(mItem, getLikeSocialActionCallback());
                } else {
                    SocialManager.get().unlike(mItem, getLikeSocialActionCallback());
                }
            }

            @Override
            public void onClickedComment(boolean forcedState) {
                scrollToTopCommentHelper(true);
            }

            @Override
            public void onClickAddTo(boolean forcedState) {
            }

            @Override
            public void onClickShare() {
                SocialManager.get().shareAsLink(getContext(), mItem);
            }

            @Override
            public void onClickOptions() {
            }
        });
    }

    /**
     * A new callback is made per request. Each one writes the result into whatever mItem is
     * current when it returns.
     */
    private SocialManager.SocialActionCallback getLikeSocialActionCallback() {
        return new SocialManager.SocialActionCallback() {
            @Override
            public void onResult(boolean succesfull, SocialInfo socialInfo) {
                // keep all the SocialInfo up to date everywhere:
                mItem.setSocialInfo(socialInfo);

                mSocialBarView.updateWithSocialInfo(socialInfo);
            }
        };
    }

    private void initContentViewWithContent(FansSocialPostPojo item, Bundle savedInstanceState) {
        // set the socialInfo right away:
        mSocialBarView.updateWithSocialInfo(item.social);
        // also try to update the socialInfo with the server (taking into account there may be more up to date data there):
        hydrateSocial();

        // load the contentFragment:
        mContentFragment = getContentFragmentHelper(mItemId, mModalType, savedInstanceState);
        mContentFragment.setEventsListener(new DetailModalsContentFragment.ContentEventsListener() {
            @Override
            public void onAdditionalContentFetched(List<? extends Parcelable> content) {
            }

            @Override
            public void onWriteCommentModeChange(boolean writeMode) {
            }

            @Override
            public void onContentVisibilityChange(boolean visible) {
            }

            @Override
            public void onCommentsSocialInfoChanged() {
                // when there's a new comment, the post's social info should have changed as well, so we need to refresh it:
                hydrateSocial();
            }
        });

        // After a restore, the child fragment manager re-attaches the previous content fragment
        // itself. Adding it again would put a second copy in the container.
        if (savedInstanceState == null) {// create the fragment ONLY if savedInstanceState == null
            getChildFragmentManager().beginTransaction()
                    .add(R.id.content_fragment_container, mContentFragment)
                    .setTransition(0) // no transition
                    .commit();
        }
    }

    private DetailModalsContentFragment getContentFragmentHelper(String itemId, int modalType, Bundle savedInstanceState) {
        DetailModalsContentFragment fragment;

        if (savedInstanceState == null) {
            fragment = buildNewContentFragmentHelper(itemId, modalType);
        } else {
            // load the previous instance of the fragment (which is already attached):
            fragment = (DetailModalsContentFragment)
                    getChildFragmentManager().findFragmentById(R.id.content_fragment_container);

            // No fragment was found under the container id after a restore, so a new one is built
            // instead.
            if (fragment == null) {// edge case:
                fragment = buildNewContentFragmentHelper(itemId, modalType);
            }
        }

        return fragment;
    }

    private DetailModalsContentFragment buildNewContentFragmentHelper(String itemId, int modalType) {
        return DetailModalsContentFragment.newInstance(itemId, modalType, null);
    }

    /***
     *
     *
     * Fragment lifecycle & activity/fragment events:
     *
     *
     */

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Toolbar helper and player bar exist only from here on. Until then the scroll listener
        // sees them as null and skips them.
        if (!(getActivity() instanceof ITopContainerActivity)) {
            throw new RuntimeException("This fragment requires an ITopContainerActivity as parent");
        }
        ITopContainerActivity topContainer = (ITopContainerActivity) getActivity();
        mToolbarHelper = topContainer.getToolbarHelper();
        mPlayerBar = topContainer.getPlayerBar();

        mToolbarHelper.updateTitle(getToolbarTitleString());
        mToolbarHelper.setPremiumBadgeVisibility(FansAvailabilityHelper.requiresPremiumLabel(mItem));
    }

    @Override
    public void onResume() {
        super.onResume();

        // The first resume is skipped because onCreate has just injected the SocialInfo. Only
        // later resumes, such as returning from another activity, refresh it again.
        if (mHasResumed && mItem != null) { // on activity resume
            // keep the SocialInfo up to date:
            SocialManager.get().injectSocialInfo(mItem);

            mSocialBarView.updateWithSocialInfo(mItem.getSocialInfo());
        }

        mHasResumed = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // gradualLoad was given this fragment as its tag. Cancelling by tag stops pending image
        // loads from reaching the destroyed header view.
        EncorePicasso.get().cancelTag(this);
    }

    /***
     *
     *
     * Helpers:
     *
     *
     */

    private String getToolbarTitleString() {
        return ""; // in this case we have no toolbar title
    }

    /**
     * The request uses mItemId rather than the item's own fields. On success it replaces the mItem
     * reference. The header image and social bar already set from the old item are not refreshed
     * from it.
     */
    private void hydrateItem(final FansSocialPostPojo item) {
        // Fire the item call in order to refresh all the fields in the item (including the socialInfo):
        EncoreSdk.get().getRestClient().getActivity().getPhoto(UserManager.get().getActiveCtxId(), mItemId, new SimpleCallback<SocialSubjectPojo>() {
            @Override
            public void onSuccess(SocialSubjectPojo post) {
                // also save the social subject:
                mSocialSubject = post;

                // use the SocialPost's details to rebuild a FansSocialPostPojo
                if(post.details instanceof FansSocialPostPojo) { // if the PostPojo is already a FansSocialPostPojo, use it straight away:
                    mItem = (FansSocialPostPojo) post.details;
                } else { // otherwise wrap the plain SocialPostPojo:
                    mItem = new FansSocialPostPojo((SocialPostPojo) post.details);
                }
            }

            @Override
            public void onFailure() {
                // do nothing
            }
        });
    }

    private void hydrateSocial() {
        // This is posted to the social bar's queue, so it runs after the current UI work. It reads
        // mItem when it runs, not when it was scheduled.
        mSocialBarView.post(new Runnable() {
            @Override
            public void run() {
                String[] hydrateFields = FansSdkHelper.Social.getDefaultHydrateFieldsFor(mItem);
                SocialManager.get().hydrate(FansSdkHelper.Social.getIdTypeFor(mItem), new SocialManager.SocialHydrateCallback() {
                    @Override
                    public void onSuccess(List<SocialInfo> socialInfoList) {
                        // Only the first entry is used, so the list must hold at least one item;
                        // an empty list throws here.
                        mItem.setSocialInfo(socialInfoList.get(0));

                        // populate the social bar in the top view
                        mSocialBarView.updateWithSocialInfo(mItem.social);
                    }

                    @Override
                    public void onFailure() {
                        // do nothing:
                    }
                }, hydrateFields);
            }
        });
    }

    private void scrollToTopCommentHelper(boolean animateScroll) {
        fullyCloseHeader(true); // fully close the header
        // The comment button can be tapped before the content fragment exists. In that case only
        // the header closes.
        if (mContentFragment != null) {
            mContentFragment.scrollToTopComment(animateScroll);
        }
    }
}
