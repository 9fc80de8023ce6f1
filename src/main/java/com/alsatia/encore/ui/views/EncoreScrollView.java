package com.alsatia.encore.ui.views;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.alsatia.android.encoreui.views.NotifyingScrollView;
import com.alsatia.encore.ui.views.header2actionbar.HeaderFragment;
import com.alsatia.encore.ui.views.header2actionbar.HeaderScrollView;

/**
 * While header control is on, vertical drags that start with the content at its top move the
 * header's scroll view instead of this one. While player bar control is on, scroll deltas go to
 * the player bar, and the bar is shown at either edge.
 */
public class EncoreScrollView extends NotifyingScrollView {

    public static final int JUMPINESS_THRESHOLD = 10;
    public static final int IS_PULL_THRESHOLD = 4;

    private static final String TAG = EncoreScrollView.class.getSimpleName();
    private static final boolean SCROLL_DEBUG = false;
    private static final int MIN_HEADER_FLING_SPEED = 2700;


    private HeaderFragment mHeaderFragment = null;
    private PlayerBar mPlayerBar = null;
    private boolean mListHitTop = true;
    private boolean mListHitBottom = false;
    private boolean mRequiresHorizontalThresholds = false;

    // Variables and Objects for Header Control
    float mMaximumFlingVelocity;
    float mMinimumFlingVelocity;
    ViewConfiguration mConfiguration;


    private float mLastY = -1;
    private float mNewY = -1;
    private float mLastX = -1;
    private float mNewX = -1;

    private boolean mIsPullingHeader = false;
    private boolean mScrollingHeader = false;
    private boolean mCustomScroll = false;

    private VelocityTracker mVelocityTracker;

    public EncoreScrollView(Context context) {
        super(context);
        init(context);
    }

    public EncoreScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EncoreScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mConfiguration = ViewConfiguration.get(context);
        mMinimumFlingVelocity = mConfiguration.getScaledMinimumFlingVelocity();
        mMaximumFlingVelocity = mConfiguration.getScaledMaximumFlingVelocity();
    }


    public boolean isHeaderControlEnabled() {
        return mHeaderFragment != null;
    }

    public boolean isPlayerBarControlEnabled() {
        return mPlayerBar != null;
    }

    public void enableHeaderControl(@NonNull HeaderFragment headerFragment, boolean requiresHorizontalThresholds) {
        mHeaderFragment = headerFragment;
        mRequiresHorizontalThresholds = requiresHorizontalThresholds;
        setOnTouchListener(mCustomOnTouchListener);

        if (!isPlayerBarControlEnabled()) {
            mCustomScroll = true;
        }
    }

    public void disableHeaderControl() {
        setOnTouchListener(null);
        mHeaderFragment = null;

        if (!isPlayerBarControlEnabled()) {
            mCustomScroll = false;
        }
    }

    public void enablePlayerBarControl(@NonNull PlayerBar playerBar) {
        mPlayerBar = playerBar;

        if (!isHeaderControlEnabled()) {
            mCustomScroll = true;
        }
    }

    public void disablePlayerBarControl() {
        mPlayerBar = null;

        if (!isHeaderControlEnabled()) {
            mCustomScroll = false;
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (mCustomScroll) {

            // setListHitTop also resets the custom drag state, so every scroll change of this view
            // discards any header gesture in progress.
            setListHitTop(t <= 0);

            // The bottom is reached only when the child's bottom minus (height + scrollY + child
            // top) is exactly 0. For example, child top 0, bottom 2000, height 800 and scrollY
            // 1200 give 0. This needs a child at index 0.
            boolean bottomReached = getChildAt(0).getBottom() - (getHeight() + getScrollY() + getChildAt(0).getTop()) == 0;

            setListHitBottom(bottomReached);

            if(mPlayerBar != null) {
                // t - oldt is positive when the content moves up, that is, when scrolling toward
                // the bottom.
                mPlayerBar.handleScrollEv(t - oldt, false);
            }
        }
    }


    /**
     * Method to force check the state of the list. If the playerBar is controlled
     * by this ScrollView and we are both hit by top or bottom event, then we should
     * show Player Bar
     */
    public void forcePlayerBarCheck() {
        // This runs after every top and bottom update, so the bar is shown again on each scroll
        // event while the view sits at an edge.
        if (mPlayerBar != null && (mListHitTop || mListHitBottom)) {
            mPlayerBar.show(true);
        }
    }

    private void setListHitTop(boolean isHitTop) {
        mListHitTop = isHitTop;

        // Reset custom scroll because we wont scroll the header
        // anymore if the list is not hit by top
        resetCustomScrolling();

        forcePlayerBarCheck();
    }

    private void setListHitBottom(boolean isHitBottom) {
        mListHitBottom = isHitBottom;

        forcePlayerBarCheck();
    }

    /**
     * This is attached only by enableHeaderControl. Events are examined only while the content is
     * at its top; otherwise false is returned and the view scrolls normally.
     */
    private final View.OnTouchListener mCustomOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Return True to consume the ev. False to dispatch it
            boolean consume = false;

            // Only scroll header if the list is on top. When we reach the top of the list
            // the custom scrolling will change this flag to true.
            if (mListHitTop) {
                // A tracker exists only from initLastValues until resetCustomScrolling, so
                // movements outside that window are not recorded.
                if (mVelocityTracker != null) {
                    mVelocityTracker.addMovement(event);
                }

                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        initLastValues(event.getAxisValue(MotionEvent.AXIS_X), event.getAxisValue(MotionEvent.AXIS_Y));
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:

                        if (mScrollingHeader) {
                            // We did scrolling so if the header is not fully closed,
                            // we should consume this ev

                            if (!mHeaderFragment.isHeaderFullyClosed()) {

                                // Calculate the fling speed
                                if (mVelocityTracker != null) {
                                    // A unit of 1000 gives pixels per second, capped at the
                                    // platform's maximum fling velocity.
                                    mVelocityTracker.computeCurrentVelocity(1000, mMaximumFlingVelocity);
                                    final float yVelocity = mVelocityTracker.getYVelocity();
                                    int flingVelocity = (int) Math.abs(yVelocity);

                                    // This sets a floor so a slow release still carries the header
                                    // to rest. For example, a release at 800 px/s flings at 2700.
                                    if (flingVelocity < MIN_HEADER_FLING_SPEED) {
                                        flingVelocity = MIN_HEADER_FLING_SPEED;
                                    }

                                    // Fling the header only if its scroll is enabled
                                    if (mHeaderFragment.isHeaderScrollEnabled()) {
                                        HeaderScrollView scrollView = mHeaderFragment.getScrollView();
                                        // A downward pull gives a negative velocity, so the header
                                        // view flings toward its top. Otherwise it flings the
                                        // other way.
                                        scrollView.fling(mIsPullingHeader ? -flingVelocity : flingVelocity);
                                    }
                                }

                                // Force this scroll view to go to top so there are no
                                // weird states
                                EncoreScrollView.this.scrollTo(0, 0);

                                resetCustomScrolling();

                                // Point the scroll focus to this
                                mHeaderFragment.setHeaderScrollFocus(TAG, true);

                                // Consume the touch event
                                consume = true;
                            } else {
                                // The header is fully closed, let other scroll view
                                // receive this event
                                mHeaderFragment.snapHeader(true);

                                resetCustomScrolling();
                            }
                        } else {
                            mHeaderFragment.snapHeader(true);

                            resetCustomScrolling();
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // We need a Y and X value to detect direction and limits
                        // Update ev Y and X value
                        mNewY = event.getAxisValue(MotionEvent.AXIS_Y);
                        mNewX = event.getAxisValue(MotionEvent.AXIS_X);

                        // We got here because the lastY was not set
                        if (mLastY == -1) {
                            initLastValues(mNewX, mNewY);
                            mVelocityTracker.addMovement(event);
                        } else {
                            // Check which direction we are going
                            if (mNewY > mLastY) {
                                // Return to initial position. Pulling header down.
                                // If header needs horizontal thresholds we only scroll header if the
                                // movement is greater vertically than horizontally
                                if ((mNewY - mLastY) >= IS_PULL_THRESHOLD) {
                                    mIsPullingHeader = true;
                                }

                                if (!mScrollingHeader) {
                                    // With horizontal thresholds, a header drag starts only when
                                    // vertical travel exceeds horizontal travel. Mostly horizontal
                                    // swipes then pass through.
                                    if (!mRequiresHorizontalThresholds ||
                                            ((Math.abs(mNewY - mLastY)) > (Math.abs(mNewX - mLastX)))) {
                                        mScrollingHeader = true;
                                    }
                                }

                                // Only do the scrolling if the header is starting
                                // to scroll or if it is and the Y threshold is met (to avoid jumpiness)
                                if (mScrollingHeader || (mNewY - mLastY) >= JUMPINESS_THRESHOLD) {
                                    if (mHeaderFragment.isHeaderScrollEnabled()) {
                                        // mLastY - mNewY is negative here, so the header view
                                        // scrolls toward its top.
                                        mHeaderFragment.getScrollView().scrollBy(0, (int) (mLastY - mNewY));
                                    }

                                    consume = true;
                                }

                            } else {
                                // Scroll down. Pulling header Up
                                if ((mLastY - mNewY) >= IS_PULL_THRESHOLD) {
                                    mIsPullingHeader = false;
                                }

                                // An upward movement only continues an existing header drag.
                                // Otherwise the state is cleared and the event goes to this view.
                                if (mScrollingHeader) {
                                    if (mHeaderFragment.isHeaderScrollEnabled()) {
                                        mHeaderFragment.getScrollView().scrollBy(0, (int) (mLastY - mNewY));
                                    }

                                    consume = true;
                                } else {
                                    resetCustomScrolling();
                                }
                            }
                        }
                        if (consume) { mLastY = mNewY; mLastX = mNewX; }
                        break;
                }

            }

            return consume;
        }

        private void initLastValues(final float x, final float y) {
            mLastY = y;
            mLastX = x;

            // A new tracker is obtained for each gesture start.
            if (mVelocityTracker != null) {
                mVelocityTracker.recycle();
            }
            mVelocityTracker = VelocityTracker.obtain();
        }
    };


    /**
     * -1 marks "no start point"; the next DOWN, or the next MOVE, starts over.
     */
    private void resetCustomScrolling() {
        mLastY = -1;
        mNewY = -1;
        mLastX = -1;
        mNewX = -1;
        mIsPullingHeader = false;
        mScrollingHeader = false;

        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
        }
        mVelocityTracker = null;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Check that the State is our state
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
        } else {
            // Actual State restore. Now if we cast the state we wont get an error
            SavedState ss = (SavedState) state;
            super.onRestoreInstanceState(ss.getSuperState());

            mListHitTop = ss.listHitTop;
            mListHitBottom = ss.listHitBottom;
            mScrollingHeader = ss.scrollingHeader;
            mIsPullingHeader = ss.isPullingHeader;
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final SavedState savedState = new SavedState(super.onSaveInstanceState());

        savedState.listHitTop = mListHitTop;
        savedState.listHitBottom = mListHitBottom;
        savedState.scrollingHeader = mScrollingHeader;
        savedState.isPullingHeader = mIsPullingHeader;

        return savedState;
    }

    /**
     * The constructor that reads a Parcel must read the four flags in the same order writeToParcel
     * writes them.
     */
    static class SavedState extends BaseSavedState {
        boolean listHitTop;
        boolean listHitBottom;
        boolean scrollingHeader;
        boolean isPullingHeader;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);

            listHitTop = in.readByte() != 0;
            listHitBottom = in.readByte() != 0;
            scrollingHeader = in.readByte() != 0;
            isPullingHeader = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);

            out.writeByte((byte) (listHitTop ? 1 : 0));
            out.writeByte((byte) (listHitBottom ? 1 : 0));
            out.writeByte((byte) (scrollingHeader ? 1 : 0));
            out.writeByte((byte) (isPullingHeader ? 1 : 0));
        }

        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    @Override
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    @Override
                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
    }
}
