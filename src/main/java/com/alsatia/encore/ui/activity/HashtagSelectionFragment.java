/*
 * Shows one tag as a header screen: a square header image with the title and a shuffle button,
 * above a content area that hosts a HashtagListFragment as a child fragment. The child reports its
 * loaded songs through a listener into mDataset, and the shuffle button plays that dataset. A tap
 * that comes before the data arrives sets mShufflePending, and the request is retried on the
 * child's next content visibility change. Header scrolling fades the header title against the
 * toolbar title and passes the scroll delta to the player bar. The host activity must implement
 * ITopContainerActivity, which supplies the toolbar helper and the player bar in
 * onActivityCreated.
 */
package com.alsatia.encore.ui.activity;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsatia.android.encoreui.anims.AttentionSeekers;
import com.alsatia.android.encoreui.views.EncoreImageView;
import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.encore.R;
import com.alsatia.encore.core.music.player.PlayerManager;
import com.alsatia.encore.ui.fragments.abstracts.ListContentFragment;
import com.alsatia.encore.ui.fragments.interfaces.ITopContainerActivity;
import com.alsatia.encore.ui.views.PlayerBar;
import com.alsatia.encore.ui.views.header2actionbar.HeaderFragment;
import com.alsatia.encore.ui.views.progress.EncoreLoadingWheel2;
import com.alsatia.encore.utils.DeviceInfo;
import com.alsatia.encore.utils.ToolbarHelper;
import com.alsatia.encore.utils.picasso.EncorePicasso;
import com.alsatia.encore.utils.sdk.FansTagPojo;
import com.alsatia.encore.utils.stats.StatsMgr;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Target;

import java.util.ArrayList;

public class HashtagSelectionFragment extends HeaderFragment {
    //======================================================================================
    // STATIC
    //======================================================================================

    private static final String KEY_TAG = "key_tag";

    //======================================================================================
    // FIELDS
    //======================================================================================

    FansTagPojo mTag;

    /**
     * A loading wheel used as the shuffle button; it shows LOADING from the first tap until the
     * delayed shuffle starts.
     */
    private EncoreLoadingWheel2 mHeaderBtn;

    private EncoreImageView mHeaderImage;
    private TextView mMainTitle;

    // Toolbar
    private ToolbarHelper mToolbarHelper;
    /**
     * Null until onActivityCreated, so the scroll listener checks for null before using it.
     */
    private PlayerBar mPlayerBar;

    /**
     * True when shuffle was asked for before any dataset arrived; the content visibility listener
     * checks it to retry.
     */
    private boolean mShufflePending;

    /**
     * Null until the child list calls onDatasetUpdated; isDatasetInit tests this.
     */
    private ArrayList<PlayablePojo> mDataset;

    //======================================================================================
    // SETUP
    //======================================================================================

    public static HashtagSelectionFragment newInstance(FansTagPojo item) {
        // Rejects a null tag, because the title, header image and child list all read from it.
        if (item == null) {
            throw new IllegalArgumentException("Tag can't be null");
        }

        HashtagSelectionFragment fragment = new HashtagSelectionFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_TAG, item);
        fragment.setArguments(args);
        return fragment;
    }

    //======================================================================================
    // ANDROID METHODS
    //======================================================================================

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The top scroll margin is the toolbar height in pixels, so scroll limits take the toolbar
        // into account.
        setHeaderBackgroundScrollMode(1);
        setHeaderTitleScrollMode(1);
        setHeaderTitleParallaxFactor(15);
        setTopScrollMargin(activity.getResources().getDimensionPixelSize(R.dimen.toolbar_height));

    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The tag is read before super.onCreate; if the arguments are missing, mTag stays null.
        final Bundle arguments = getArguments();
        if (arguments != null) {
            mTag = arguments.getParcelable(KEY_TAG);
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateHeaderView(LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.view_hashtag_selection_header, container, false);
        //////////////////////////////
        // WARNING
        // Setting the layout
        // params here as the height
        // needs to be the screen
        // WIDTH for it to be
        // a square regardless
        // of orientation.
        //////////////////////////////

        ViewGroup.LayoutParams param = v.getLayoutParams();
        // getLayoutParams() is non-null here because inflating with a container and attachToRoot
        // false gives the root params from that container.
        param.height = DeviceInfo.get().getScreenWidth();

        return v;
    }
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.layout_hashtag_content, container, false);
        //////////////////////////////
        // WARNING
        // Setting the layout
        // params here as the height
        // needs to be the screen
        // HEIGHT minus the top
        // margin.
        //////////////////////////////
        ViewGroup.LayoutParams param = v.getLayoutParams();
        // For example, a 1920 px screen height and a 168 px top margin give a content height of
        // 1752 px.
        param.height = DeviceInfo.get().getScreenHeight(true) - getTopMargin();

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The header image is looked up by the platform id android.R.id.background rather than an
        // app id.
        mHeaderImage = (EncoreImageView) view.findViewById(android.R.id.background);
        mMainTitle = (TextView) view.findViewById(R.id.header_title);
        mHeaderBtn = (EncoreLoadingWheel2) view.findViewById(R.id.header_btn);


        // The views must be looked up before these calls, because each of them uses the fields
        // assigned just above.
        initHeaderViewsConfig();
        initHeaderWithContent(mTag);

        initContentViewWithContent(mTag, savedInstanceState);

        registerHeaderScrollListener(mOnHeaderScrollListener);
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fails fast with a RuntimeException unless the host supplies the toolbar helper and the
        // player bar.
        if(!(getActivity()  instanceof ITopContainerActivity)) {
            throw new RuntimeException("This fragment requires a ITopContainerActivity as parent");
        }
        ITopContainerActivity uiActivity = (ITopContainerActivity) getActivity();
        mToolbarHelper = uiActivity.getToolbarHelper();
        mPlayerBar = uiActivity.getPlayerBar();
        mToolbarHelper.updateTitle(getToolbarTitleString());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the header image request, which was tagged with this fragment in
        // initHeaderWithContent.
        EncorePicasso.get().cancelTag(this);
    }

    //======================================================================================
    // METHODS
    //======================================================================================

    private String getToolbarTitleString() {
        // The tag text is filled into a format string to build the toolbar title.
        return getString(R.string.fans_lists_lists_selection_tag, mTag.tag);
    }
    private void initHeaderViewsConfig (){
        // The header image fades in over 500 ms, and it fades even when the image is served from
        // cache.
        mHeaderImage.setFadeTime(500);
        mHeaderImage.setFadeFromCache(false);
        mHeaderImage.setUseCustomTransition(true);

        // A touch listener is used instead of a click listener so the press feedback shows on
        // ACTION_DOWN.
        mHeaderBtn.setOnTouchListener(mOnShuffleBtnTouchListener);
    }

    private void initHeaderWithContent(FansTagPojo item) {

        mMainTitle.setText(item.getDisplayTag());

        // SRC_ATOP tints the image with the overlay color, and the placeholder uses the same
        // color, so the header shows that color before the image loads.
        mHeaderImage.setColorFilter(item.getOverlayColor(), PorterDuff.Mode.SRC_ATOP);
        // NO_STORE keeps the header image out of Picasso's memory cache, and the tag lets
        // onDestroyView cancel this request.
        EncorePicasso.get().load(item.getFullResId())
                .placeholder(new ColorDrawable(item.getOverlayColor()))
                .memoryPolicy(MemoryPolicy.NO_STORE)
                .tag(this)
                .into((Target) mHeaderImage);
    }

    private void initContentViewWithContent(FansTagPojo tag, Bundle savedInstanceState) {
        // The listener is set on every creation, including on a restored child, because it is not
        // saved with the fragment.
        HashtagListFragment listFragment = getListFragmentHelper(tag, savedInstanceState);
        listFragment.setListener(new ListContentFragment.ListEventsListener<PlayablePojo>() {
            @Override
            public void onContentVisibilityChange(boolean isShowing) {
                // When a tap came in before any data arrived, the shuffle is retried here and
                // passes true so the pending flag is cleared.
                if(mShufflePending){
                    requestShufflePlay(true);
                }
            }

            @Override
            public void onDatasetUpdated(ArrayList<PlayablePojo> dataset) {
                mDataset = dataset;
            }
        });
        // The child is added only on a fresh start; after recreation the child fragment manager
        // restores it in the container.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.content_fragment_container, listFragment)
                    .setTransition(FragmentTransaction.TRANSIT_NONE)
                    .commit();
        }
    }

    private HashtagListFragment getListFragmentHelper(FansTagPojo tag, Bundle savedInstanceState) {
        HashtagListFragment fragment;
        if (savedInstanceState == null) {
            fragment = HashtagListFragment.newInstance(tag);
        } else {
            // Reuses the child restored by the child fragment manager, and creates a new one only
            // if none is found.
            fragment = (HashtagListFragment) getChildFragmentManager()
                    .findFragmentById(R.id.content_fragment_container);
            if(fragment == null) {
                fragment = HashtagListFragment.newInstance(tag);
            }
        }
        return fragment;
    }

    //======================================================================================
    // LISTENERS
    //======================================================================================

    private final OnHeaderScrollChangedListener mOnHeaderScrollListener = new OnHeaderScrollChangedListener() {
        @Override
        public void onHeaderScrollChanged(float progress, int height, int scroll, int scrollDelta) {
            // We fade the toolbar title along the header's title
            // to create a smoother transition. 1.3f is a factor to speed
            // it up a bit.
            float alpha = 1f - progress * 1.3f;
            getHeaderHeaderView().setAlpha(alpha);
            if(mToolbarHelper != null) {
                mToolbarHelper.updateTitleAlpha(1f-alpha);
            }

            if(mPlayerBar != null) {
                // The player bar receives the raw scroll delta so it can react to the scroll
                // direction.
                mPlayerBar.handleScrollEv(scrollDelta, false);
            }
        }
    };

    //======================================================================================

    protected final View.OnTouchListener mOnShuffleBtnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only ACTION_DOWN and ACTION_UP are consumed; returning false for any other action
            // lets those events go to other handlers.
            boolean retVal = true;
            final int action = event.getActionMasked();
            switch (action) {

                case MotionEvent.ACTION_DOWN: {
                    // Down only plays the touch feedback; the shuffle itself starts on ACTION_UP.
                    AttentionSeekers.touchFeedback(mHeaderBtn.getBackgroundLayout());
                    break;
                }
                case MotionEvent.ACTION_UP:
                    requestShufflePlay(false);
                    break;
                default:
                    retVal = false;
                    break;
            }
            return retVal;
        }
    };

    protected void requestShufflePlay(boolean resetShufflePending) {
        // The button enters the loading state right away; if the data is not ready yet, it stays
        // loading until the pending retry runs.
        mHeaderBtn.setLoadingState(EncoreLoadingWheel2.LoadingState.LOADING);

        if(!isDatasetInit()){
            mShufflePending = true;
        }else{
            // The play is recorded with StatsMgr as soon as the shuffle is accepted, before the
            // delayed playback starts.
            StatsMgr.get().registerPlay(mTag);

            // Playback starts 450 ms later, and only then is the button switched to
            // LOADING_FINISHED, with 200 as the extra argument.
            mHeaderBtn.postDelayed(new Runnable() {
                @Override
                public void run() {
                    PlayerManager.get().setPlayablesAndShufflePlay(mDataset);
                    // The loading call will have actually ended here, so we switch to normal
                    // state.
                    mHeaderBtn.setLoadingState(EncoreLoadingWheel2.LoadingState.LOADING_FINISHED, 200);
                }
            }, 450);

            // Only the pending retry passes true; a direct tap passes false, which leaves
            // mShufflePending as it was.
            if(resetShufflePending) {
                mShufflePending = false;
            }
        }
    }

    public boolean isPlayerBarHidden() {
        // Relies on onActivityCreated having set mPlayerBar; the child list calls this when
        // opening item options.
        return mPlayerBar.isHidden();
    }

    public boolean isDatasetInit(){
        // True once the child has delivered a dataset, even if that dataset is empty.
        return mDataset != null;
    }
}
