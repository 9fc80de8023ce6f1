/*
 * Presents one artist page: a scrolling header with picture, cover, name, follow button and
 * follower/following counts, above a tab pager of the artist's content. newInstance packs the
 * arguments, onCreate reads them, onCreateHeaderView and onCreateContentView build the header and
 * pager, and onViewCreated binds the views, fills the header, applies the theme and asks
 * SocialManager for fresh social info. onActivityCreated then takes the toolbar helper and player
 * bar from the parent activity. Follow clicks and hydrate results both end in updateSocialInfo,
 * which writes into mArtist and refreshes the button and counts. A header scroll listener
 * cross-fades the header name against the toolbar title.
 */
package com.alsatia.encore.ui.fragments.artist_page;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsatia.android.encoreui.utils.ConversionUtils;
import com.alsatia.android.encoreui.utils.FontManager;
import com.alsatia.android.encoreui.views.EncoreImageView;
import com.alsatia.android.encoreui.views.text.BabushkaText;
import com.alsatia.android.sdk.rest.pojo.AppearancePojo;
import com.alsatia.android.sdk.rest.pojo.social.SocialInfo;
import com.alsatia.encore.R;
import com.alsatia.encore.constants.Constants;
import com.alsatia.encore.ui.adapters.pojo.media.FansArtistPojo;
import com.alsatia.encore.ui.adapters.view_pagers.ArtistPagePagerAdapter;
import com.alsatia.encore.ui.fragments.abstracts.ListContentFragment;
import com.alsatia.encore.ui.fragments.interfaces.ITabsContainer;
import com.alsatia.encore.ui.fragments.interfaces.ITopContainerActivity;
import com.alsatia.encore.ui.views.FollowBtnView;
import com.alsatia.encore.ui.views.PagerSlidingTabStrip;
import com.alsatia.encore.ui.views.PlayerBar;
import com.alsatia.encore.ui.views.header2actionbar.HeaderFragment;
import com.alsatia.encore.utils.DeviceInfo;
import com.alsatia.encore.utils.Logger;
import com.alsatia.encore.utils.ToastHelper;
import com.alsatia.encore.utils.ToolbarHelper;
import com.alsatia.encore.utils.picasso.EncorePicasso;
import com.alsatia.encore.utils.picasso.PicassoHelper;
import com.alsatia.encore.utils.sdk.FansSdkHelper;
import com.alsatia.encore.utils.social.SocialManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.List;

/**
 * Handles the presentation of an Artist, including header operations such as follow,
 * and tabs for showing the artist's contents
 */
public class ArtistPageFragment extends HeaderFragment implements ITabsContainer
{
    @SuppressWarnings("unused")
    public static final String TAG = "ArtistPageFragment";

    /**
     * Bundle keys, prefixed with the class name; newInstance writes them and onCreate reads them
     * back.
     */
    public static final String KEY_ARTIST_ID = "ArtistPageFragment.artist_id";
    public static final String KEY_ARTIST = "ArtistPageFragment.artist";
    public static final String KEY_DEFAULT_TAB = "ArtistPageFragment.default_tab";

    /**
     * Shared gray for both the number and the label pieces of the followers and following texts.
     */
    @ColorInt
    private final int mSocialBarTextColor = Color.parseColor("#B2B2B2");

    private PagerSlidingTabStrip mTabs;
    private ViewPager mViewPager;
    private PlayerBar mPlayerBar;

    private ArtistPagePagerAdapter mPagerAdapter;
    /**
     * Written only by mTabsChangeListener.onPageSelected. isCurrentTabPosition compares against
     * it.
     */
    private int mCurrentTab;

    private String mArtistId;
    private FansArtistPojo mArtist;
    private int mDefaultTab;

    private SocialManager mSocialManager;
    private AppearancePojo mAppearance;
    private ToolbarHelper mToolbarHelper;

    private ViewGroup mSocialContainer;
    private BabushkaText mFollowers;
    private BabushkaText mFollowing;

    private EncoreImageView mArtistPic;
    private EncoreImageView mArtistCoverPic;
    private TextView mArtistName;
    private FollowBtnView mFollowBtn;

    /**
     * Registered in onAttach, before onActivityCreated sets mToolbarHelper and mPlayerBar, so both
     * are null-checked here.
     */
    private final OnHeaderScrollChangedListener mOnHeaderScrollListener = new OnHeaderScrollChangedListener()
    {
        @Override
        public void onHeaderScrollChanged(float scrollRel, int hHeight, int scroll, int scrollDelta)
        {
            // scroll rel goes 0 to 1
            float nameAlpha = 1 - 1.3f * scrollRel;

            getHeaderHeaderView().setAlpha(nameAlpha);
            if (mToolbarHelper != null) mToolbarHelper.updateTitleAlpha(1-nameAlpha);
            if (mPlayerBar != null) mPlayerBar.handleScrollEv(scrollDelta, false);
        }
    };

    /**
     * On each tab change, a ListContentFragment page is told it was selected. Any other page makes
     * setContentScrolls(TAG, false) be called for this fragment.
     */
    private final ViewPager.OnPageChangeListener mTabsChangeListener = new ViewPager.SimpleOnPageChangeListener()
    {
        @Override
        public void onPageSelected(int position)
        {
            mCurrentTab = position;
            Fragment fragmentInPosition = mPagerAdapter.getContentFragment(position);
            if (fragmentInPosition instanceof ListContentFragment)
            {
                ((ListContentFragment) fragmentInPosition).onSelected();
            }
            else
            {
                setContentScrolls(TAG, false);
            }
        }
    };

    @Override
    public boolean isCurrentTabPosition(int position)
    {
        return position == mCurrentTab;
    }

    /**
     * Rejects a null id or artist. defaultTab is stored unchecked and range-checked only in
     * onCreateContentView.
     */
    public static ArtistPageFragment newInstance(String artistId, FansArtistPojo artistAdapterPojo, int defaultTab)
    {
        if (artistId == null || artistAdapterPojo == null)
            throw new IllegalArgumentException("Params can't be null");

        Bundle args = new Bundle();
        args.putString(KEY_ARTIST_ID, artistId);
        args.putParcelable(KEY_ARTIST, artistAdapterPojo);
        args.putInt(KEY_DEFAULT_TAB, defaultTab);

        ArtistPageFragment f = new ArtistPageFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(final Context context)
    {
        super.onAttach(context);
        // Header scroll settings are set here, in onAttach, so they are in place before
        // HeaderFragment builds the header and content views.
        setHeaderTitleScrollMode(0);
        setHeaderBackgroundScrollMode(1);
        setHeaderBackgroundParallaxFactor(2.2f);
        setBackgroundAspectToFill(false);

        final Resources resources = context.getResources();
        // The top scroll margin is the sum of the toolbar, tab strip and social bar heights. For
        // example, 56 + 48 + 64 gives 168 px.
        setTopScrollMargin(
                resources.getDimensionPixelSize(R.dimen.toolbar_height)
                        + resources.getDimensionPixelSize(R.dimen.artist_tabs_height)
                        + resources.getDimensionPixelSize(R.dimen.artist_social_bar_height));
        registerHeaderScrollListener(mOnHeaderScrollListener);

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Taken before the arguments are read, because injectSocialInfo below needs it.
        mSocialManager = SocialManager.get();

        Bundle args = getArguments();
        if (args != null)
        {
            mArtistId = args.getString(KEY_ARTIST_ID);
            mArtist = args.getParcelable(KEY_ARTIST);
            mDefaultTab = args.getInt(KEY_DEFAULT_TAB);

            // The theme and follow-button colour come from this; it stays null when no artist was
            // passed.
            mAppearance = mArtist != null ? mArtist.appearance : null;

            // Handed the artist before any view exists, so initHeaderView and initFollowButton
            // read mArtist.social only after this call.
            mSocialManager.injectSocialInfo(mArtist);
        }
    }

    @Override
    public View onCreateHeaderView(LayoutInflater inflater, ViewGroup container)
    {
        ViewGroup headerView = (ViewGroup) inflater.inflate(R.layout.view_artist_page_tabs_header,
                container, false);

        // header height: screen width plus the social bar
        headerView.getLayoutParams().height = DeviceInfo.get().getScreenWidth() +
                getResources().getDimensionPixelSize(R.dimen.artist_social_bar_height);

        return headerView;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container)
    {
        mViewPager = (ViewPager) inflater.inflate(R.layout.fragment_pager, container, false);
        // pager fills the screen below the top margin
        mViewPager.getLayoutParams().height = DeviceInfo.get().getScreenHeight(true) - getTopMargin();


        // The adapter gets the child fragment manager, so tab pages are nested inside this
        // fragment.
        mPagerAdapter = new ArtistPagePagerAdapter(mViewPager.getContext(), mArtistId, mArtist,
                getChildFragmentManager());
        // Keeps every page except the visible one alive offscreen. With 3 tabs the limit is 2, so
        // swiping never recreates a tab.
        mViewPager.setOffscreenPageLimit(mPagerAdapter.getCount() - 1);
        mViewPager.setAdapter(mPagerAdapter);

        // Tab 0 is skipped because the pager already starts there. A value at or above the page
        // count is ignored: with 3 pages, 2 selects the last tab and 3 does nothing.
        if (mDefaultTab != 0 && mDefaultTab < mPagerAdapter.getCount())
        {
            mViewPager.setCurrentItem(mDefaultTab, false);
        }

        return mViewPager;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // The artist picture fades in over 300 ms, but not when loaded from cache.
        mArtistPic = (EncoreImageView) view.findViewById(R.id.artist_pic);
        mArtistPic.setFadeIfWithoutBackground(true);
        mArtistPic.setFadeFromCache(false);
        mArtistPic.setFadeTime(300);

        // The cover uses the shared background id, a longer 500 ms fade and the custom transition.
        mArtistCoverPic = (EncoreImageView) view.findViewById(android.R.id.background);
        mArtistCoverPic.setFadeIfWithoutBackground(true);
        mArtistCoverPic.setFadeFromCache(false);
        mArtistCoverPic.setUseCustomTransition(true);
        mArtistCoverPic.setFadeTime(500);

        mArtistName = (TextView) view.findViewById(R.id.artist_name);

        mFollowBtn = (FollowBtnView) view.findViewById(R.id.btn_follow);
        mTabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        mSocialContainer = (ViewGroup) view.findViewById(R.id.social_container);
        // Both count texts are looked up inside the social container.
        mFollowers = (BabushkaText) mSocialContainer.findViewById(R.id.artist_followers);
        mFollowing = (BabushkaText) mSocialContainer.findViewById(R.id.artist_following);

        // Order matters. initHeaderView needs mViewPager from onCreateContentView and builds the
        // count pieces. applyTheme needs mTabs to be bound. hydrateArtist goes last because its
        // result replaces pieces 0 and 1, which must already exist.
        initHeaderView(mArtist);
        applyTheme(mAppearance);
        hydrateArtist(mArtist);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The toolbar helper and player bar can only come from an ITopContainerActivity, so any
        // other host fails here.
        if (!(getActivity() instanceof ITopContainerActivity))
            throw new RuntimeException("This fragment requires an ITopContainerActivity as parent");
        ITopContainerActivity topContainer = (ITopContainerActivity) getActivity();
        mToolbarHelper = topContainer.getToolbarHelper();
        mPlayerBar = topContainer.getPlayerBar();

        // The title starts invisible because the header name is fully shown before any scroll; the
        // scroll listener raises the title alpha as the name fades.
        mToolbarHelper.updateTitleAlpha(0);
        mToolbarHelper.updateTitle(getToolbarTitleString());
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    private String getToolbarTitleString()
    {
        // mArtist is non-null whenever the fragment came from newInstance, which rejects a null
        // artist.
        return mArtist.getName();
    }

    private void initHeaderView(FansArtistPojo artist)
    {
        mArtistName.setText(artist.name);

        // One requested size, derived from the artist_pic_size dimension, is used both for the
        // picture URL and for the placeholder load.
        int artistPicSizeRequest = FansSdkHelper.Artist.getSizeForPictureImg(
                getResources().getDimensionPixelSize(R.dimen.artist_pic_size));
        // Loaded at high priority with a small artist placeholder for a missing URI or a failed
        // load. The cast relies on EncoreImageView also being a Picasso Target.
        PicassoHelper.
                loadUriOrPlaceholder(EncorePicasso.get(),
                        FansSdkHelper.Artist.getPicturePath(artist, artistPicSizeRequest),
                        R.drawable.ph_artist_small_dark,
                        artistPicSizeRequest)
                .priority(Picasso.Priority.HIGH)
                .error(R.drawable.ph_artist_small_dark)
                .into((Target) mArtistPic);

        // The cover shows black while loading and the cover placeholder if there is no URI or the
        // load fails.
        PicassoHelper.
                loadUriOrPlaceholder(EncorePicasso.get(),
                        FansSdkHelper.Artist.getCoverPicPath(artist, FansSdkHelper.Artist.getSizeForCoverImg()),
                        R.drawable.ph_artist_cover,
                        FansSdkHelper.Artist.getSizeForCoverImg())
                .placeholder(R.color.black)
                .error(R.drawable.ph_artist_cover)
                .into((Target) mArtistCoverPic);

        // Binds the strip to the pager built in onCreateContentView. Page changes reach
        // mTabsChangeListener through the strip.
        mTabs.setViewPager(mViewPager);
        mTabs.setScaleAnimationOnSelection(true);
        mTabs.setOnPageChangeListener(mTabsChangeListener);

        initFollowButton();
        initSocialInfoContainer(artist.social);
    }

    private void initFollowButton()
    {
        // Button background is the appearance's primary colour, falling back to dark gray when the
        // appearance gives none.
        mFollowBtn.setBgColor(FansSdkHelper.Appearance.getPrimaryColor(mAppearance, getResources().getColor(R.color.gray_1E2021)));
        mFollowBtn.setTextColor(Color.WHITE);
        mFollowBtn.setIconColor(Color.WHITE);
        mFollowBtn.setIsFollowing(mArtist.social.isFollowing);
        mFollowBtn.setOnFollowBtnClickListener(new FollowBtnView.OnFollowBtnClickListener()
        {
            @Override
            public void onClicked(boolean toggledState)
            {
                // A false toggledState starts a follow, a true one an unfollow. The button flips
                // before the request so it reacts at once; the callback then sets it from the
                // returned social info.
                if (!toggledState)
                {
                    updateFollowingUi(true);
                    mSocialManager.followArtist(mArtistId, getFollowSocialActionCallback());
                }
                else
                {
                    updateFollowingUi(false);
                    mSocialManager.unfollowArtist(mArtistId, getFollowSocialActionCallback());
                }
            }
        });
    }

    /**
     * A new callback is made for each request. It applies the returned info whether or not the
     * call succeeded, and only a failure also shows the connectivity-aware error toast.
     */
    private SocialManager.SocialActionCallback getFollowSocialActionCallback()
    {
        return new SocialManager.SocialActionCallback()
        {
            @Override
            public void onResult(boolean success, SocialInfo socialInfo)
            {
                updateSocialInfo(socialInfo);
                if (!success)
                {
                    ToastHelper.showConnectivityAwareError(0, Constants.Toasts.TOAST_DELAY_WHEN_AFTER_LOADING);
                }
            }
        };
    }

    private void initSocialInfoContainer(SocialInfo artistSocialInfo)
    {
        // A missing social info is replaced by a fresh SocialInfo, so both texts are still built
        // with default counts.
        if (artistSocialInfo == null)
            artistSocialInfo = new SocialInfo();

        // Each text is rebuilt as exactly two pieces, number at index 0 and label at index 1. The
        // update methods replace pieces by these indices.
        mFollowers.reset();
        mFollowers.addPiece(getNumberPiece(artistSocialInfo.followersCount, mFollowers.getContext()));
        // The plural form is chosen by the count, so 1 gets the singular label and 5 the plural.
        mFollowers.addPiece(getLabelPiece(getResources().getQuantityString(R.plurals.fans_general_follower,
                artistSocialInfo.followersCount), mFollowers.getContext()));
        mFollowers.display();

        mFollowing.reset();
        mFollowing.addPiece(getNumberPiece(artistSocialInfo.followingCount, mFollowing.getContext()));
        // The following label is a fixed string, not a plural, so updateFollowingCountUi replaces
        // only the number piece.
        mFollowing.addPiece(getLabelPiece(getString(R.string.common_common_following), mFollowing.getContext()));
        mFollowing.display();
    }

    private void hydrateArtist(FansArtistPojo artist)
    {
        // The request uses the default hydrate fields for this artist. Success applies only the
        // first entry of the response list. Failure is only logged, so the header keeps the values
        // shown by initHeaderView.
        String[] hydrateFields = FansSdkHelper.Social.getDefaultHydrateFieldsFor(artist);
        mSocialManager.hydrate(FansSdkHelper.Social.getIdTypeFor(artist),
                new SocialManager.SocialHydrateCallback()
                {
                    @Override
                    public void onSuccess(List<SocialInfo> responseList)
                    {
                        updateSocialInfo(responseList.get(0));
                    }

                    @Override
                    public void onFailure()
                    {
                        Logger.w(TAG, "failed to hydrate artist's social info");
                    }
                }, hydrateFields);
    }

    private void updateFollowingUi(boolean isFollowing)
    {
        mFollowBtn.setIsFollowing(isFollowing);
    }

    private void updateSocialInfo(SocialInfo newSocialInfo)
    {
        // The new info is stored on mArtist, so later reads of mArtist.social see it.
        mArtist.setSocialInfo(newSocialInfo);
        updateFollowingUi(newSocialInfo.isFollowing);
        updateFollowersCountUi(newSocialInfo.followersCount);
        updateFollowingCountUi(newSocialInfo.followingCount);
    }

    private void updateFollowersCountUi(int followersCount)
    {
        // Piece 0 is the number; the label at index 1 follows the count's plural form.
        mFollowers.replacePieceAt(0, getNumberPiece(followersCount, mFollowers.getContext()));
        // Uses the view's own resources, unlike initSocialInfoContainer, which uses the
        // fragment's.
        mFollowers.replacePieceAt(1, getLabelPiece(mFollowers.getResources().getQuantityString(R.plurals.fans_general_follower,
                followersCount), mFollowers.getContext()));
        mFollowers.display();
    }

    private void updateFollowingCountUi(int followingCount)
    {
        mFollowing.replacePieceAt(0, getNumberPiece(followingCount, mFollowing.getContext()));
        mFollowing.display();
    }

    private BabushkaText.Piece getNumberPiece(int number, Context ctx)
    {
        // Numbers are shown at 16sp in the bold font.
        return new BabushkaText.Piece.Builder(getNormalizedNumberString(number))
                .textSize(ConversionUtils.convertSpToPx(16, ctx))
                .textColor(mSocialBarTextColor)
                .font(FontManager.getInstance().getTypeface(ctx, "SourceSansPro-Bold.otf"))
                .build();
    }

    private String getNormalizedNumberString(int number)
    {
        // A negative count shows as a dash: -1 gives "-" and 42 gives "42".
        return number < 0 ? "-" : String.valueOf(number);
    }

    private BabushkaText.Piece getLabelPiece(String label, Context ctx)
    {
        // The leading newline puts the 12sp regular label on its own line under the number.
        return new BabushkaText.Piece.Builder("\n" + label)
                .textSize(ConversionUtils.convertSpToPx(12, ctx))
                .textColor(mSocialBarTextColor)
                .font(FontManager.getInstance().getTypeface(ctx, "SourceSansPro-Regular.otf"))
                .build();
    }

    private void applyTheme(AppearancePojo appearance)
    {
        // Picks the dark or light background from the appearance.
        boolean isDarkTheme = FansSdkHelper.Appearance.isDarkTheme(appearance);
        final int windowColor = isDarkTheme ? getResources().getColor(R.color.theme_dark_bg) : getResources().getColor(R.color.theme_light_bg);

        // The same colour fills the activity window, the tab indicator and the tab underline, so
        // the indicator and underline blend into the page background.
        getActivity().getWindow().setBackgroundDrawable(new ColorDrawable(windowColor));
        mTabs.setIndicatorColor(windowColor);
        mTabs.setUnderlineColor(windowColor);
    }
}
