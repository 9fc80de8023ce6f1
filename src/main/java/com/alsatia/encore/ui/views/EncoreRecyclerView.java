package com.alsatia.encore.ui.views;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.alsatia.android.encoreui.lists.RecyclerView22Wrapper;
import com.alsatia.encore.ui.views.header2actionbar.HeaderFragment;
import com.alsatia.encore.ui.views.header2actionbar.HeaderScrollView;
import com.alsatia.encore.utils.Logger;

/**
 * A RecyclerView that controls a HeaderFragment and notifies listeners whether the user reached the top
 * or the bottom of the list.
 */
public class EncoreRecyclerView extends RecyclerView22Wrapper {

    private static final String TAG = EncoreRecyclerView.class.getSimpleName();

    private static final boolean SCROLL_DEBUG = false;

    public static final int JUMPINESS_THRESHOLD = 10;
    public static final int IS_PULL_THRESHOLD = 4;
    private static final int MIN_HEADER_FLING_SPEED = 2700;
    private HeaderFragment mHeaderFragment = null;
    private PlayerBar mPlayerBar = null;

    ViewConfiguration mConfiguration;
    float mMinimumFlingVelocity;
    float mMaximumFlingVelocity;
    private VelocityTracker mVelocityTracker;

    // True if the user can't scroll up any more
    private boolean mListHitTop = true;

    // True if the user has scrolled until the very bottom
    private boolean mListHitBottom = false;

    // Used to detect if the user is scrolling up or down, and header scrolling events
    private float mLastY = -1, mNewY = -1, mLastX = -1, mNewX = -1;
    private boolean mIsPullingHeader = false;
    private boolean mScrollingHeader = false;
    // Debug tag to know what is the header used for
    String mHeaderDebugTag;
    // If true, the threshold to start scrolling the header will consider
    // the horizontal axis when initial movement is detected.
    private boolean mRequiresHorizontalThresholds = false;
    // Extra listeners the user of the view may want to have
    RecyclerView.OnScrollListener mExtraScrollListener;
    View.OnTouchListener mExtraOnTouchListener;
    OnScrollReachedExtremityListener mOnScrollReachedExtremityListener;

    /**
     * Listener to detect if the view hit the top or bottom, notifying the player bar
     * and the extra scroll listener.
     */
    private final RecyclerView.OnScrollListener mCustomScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // The top and bottom flags are recomputed only when scrolling settles; during a
            // scroll, onScrolled can only clear the top flag.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                setListHitTop(!recyclerView.canScrollVertically(-1));
                setListHitBottom(!recyclerView.canScrollVertically(1));
            }

            // Notify extra listeners
            if (mExtraScrollListener != null)
                mExtraScrollListener.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Going down at the top
            if (mListHitTop && dy > 0) setListHitTop(false);
            // Notify player bar
            if(mPlayerBar != null) mPlayerBar.handleScrollEv(dy, false);
            // Notify extra listeners
            if (mExtraScrollListener != null)
                mExtraScrollListener.onScrolled(recyclerView, dx, dy);
        }
    };
    /**
     * While the list is at the top, forwards vertical drags to the header's scroll view,
     * flinging or snapping the header when the finger is lifted.
     */
    private final View.OnTouchListener mCustomOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean eventWasConsumed = false;
            // Notify possible extra listener
            if (mExtraOnTouchListener != null) mExtraOnTouchListener.onTouch(v, event);

            // Do anything only when on top of the recycler view (the view is scrolled at the top)
            if (!mListHitTop) return false;
            // The tracker is null after a reset until the next ACTION_DOWN or first ACTION_MOVE
            // obtains one.
            if (mVelocityTracker != null) mVelocityTracker.addMovement(event);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    initLastValues(event.getAxisValue(MotionEvent.AXIS_X), event.getAxisValue(MotionEvent.AXIS_Y));
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Fling the header if it is being scrolled and isn't fully closed, otherwise snap it
                    if (mScrollingHeader && !mHeaderFragment.isHeaderFullyClosed()) {
                        // Fling with at least the minimum speed, reversed while pulling the header
                        if (mVelocityTracker != null) {
                            // Units of 1000 give pixels per second, capped at the system's scaled
                            // maximum fling velocity.
                            mVelocityTracker.computeCurrentVelocity(1000, mMaximumFlingVelocity);
                            float velocityY = mVelocityTracker.getYVelocity();
                            int absVelocity = (int) Math.abs(velocityY);
                            // Clamps the fling speed to at least MIN_HEADER_FLING_SPEED, so a slow
                            // release still settles the header; for example, a measured 1200 px/s
                            // becomes 2700, while 4000 stays 4000.
                            absVelocity = absVelocity >= MIN_HEADER_FLING_SPEED ? absVelocity : MIN_HEADER_FLING_SPEED;
                            // fling with the given speed
                            if(mHeaderFragment.isHeaderScrollEnabled()) {
                                HeaderScrollView scrollView = mHeaderFragment.getScrollView();
                                // The fling sign is reversed while the header is being pulled
                                // down, so the release continues the direction of the last
                                // deliberate drag.
                                scrollView.fling(mIsPullingHeader ? -absVelocity : absVelocity);
                            }
                        }
                        // Keep the list at the top and give the scroll focus back to the header
                        EncoreRecyclerView.this.scrollToPosition(0);
                        resetCustomScrolling();
                        mHeaderFragment.setHeaderScrollFocus(TAG, true);
                        eventWasConsumed = true;
                        break;
                    } else {
                        mHeaderFragment.snapHeader(true);
                        resetCustomScrolling();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    mNewY = event.getAxisValue(MotionEvent.AXIS_Y);
                    mNewX = event.getAxisValue(MotionEvent.AXIS_X);

                    // No previous position recorded yet
                    if (mLastY == -1) {
                        initLastValues(mNewX, mNewY);
                        // initLastValues has just obtained a new tracker, so this event becomes
                        // its first sample; the add at the top of onTouch went to the previous
                        // tracker, if any.
                        mVelocityTracker.addMovement(event);
                        break;
                    }

                    // Check scrolling direction
                    if (mNewY > mLastY) {
                        // Moved down by at least the pull threshold: the user is pulling the header
                        if (mNewY - mLastY >= IS_PULL_THRESHOLD) mIsPullingHeader = true;

                        // Check if we should start bringing the header
                        if (!mScrollingHeader) {
                            // With horizontal thresholds, the header drag starts only when the
                            // vertical distance from the start point exceeds the horizontal one,
                            // so sideways swipes are not taken over.
                            if(!mRequiresHorizontalThresholds ||
                                    Math.abs(mNewY - mLastY) > Math.abs(mNewX - mLastX)) {
                                mScrollingHeader = true;
                            }
                        }

                        // The scroll is coming from below the top -> HeaderFragment must be scrolled
                        // Only scroll the view after certain amount to avoid discrepancies in
                        // setting the offset AND to avoid jumps in movement (check jumpiness)
                        if(mScrollingHeader || mNewY - mLastY >= JUMPINESS_THRESHOLD) {
                            if(mHeaderFragment.isHeaderScrollEnabled())
                                mHeaderFragment.getScrollView().scrollBy(0, (int)(mLastY - mNewY));
                            eventWasConsumed = true;
                        }
                    } else {
                        // Clearing the pull flag makes a later release fling with a positive
                        // velocity.
                        if (mLastY - mNewY >= IS_PULL_THRESHOLD) mIsPullingHeader = false;
                        // Validate the threshold for scrolling the header
                        if(mScrollingHeader) {
                            if(mHeaderFragment.isHeaderScrollEnabled())
                                mHeaderFragment.getScrollView().scrollBy(0, (int)(mLastY - mNewY));
                            eventWasConsumed = true;
                        } else {
                            // Header isn't being scrolled, start over
                            resetCustomScrolling();
                        }
                    }
                    if (eventWasConsumed) { mLastY = mNewY; mLastX = mNewX; }
                    break;
            }
            return eventWasConsumed;
        }

        private void initLastValues(float x, float y) {
            mLastY = y; mLastX = x;
            if (mVelocityTracker != null) mVelocityTracker.recycle();
            mVelocityTracker = VelocityTracker.obtain();
        }
    };

    public EncoreRecyclerView(Context context) {
        super(context);
        init(context);
    }

    public EncoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EncoreRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mConfiguration = ViewConfiguration.get(context);
        mMinimumFlingVelocity = mConfiguration.getScaledMinimumFlingVelocity();
        mMaximumFlingVelocity = mConfiguration.getScaledMaximumFlingVelocity();
        // Calls super because the overridden setOnScrollListener only stores an extra listener.
        super.setOnScrollListener(mCustomScrollListener);
    }

    public boolean isHeaderControlEnabled() { return mHeaderFragment != null; }

    public boolean isPlayerBarControlEnabled() { return mPlayerBar != null; }

    /**
     * @param debugTag A tag to know to which view instance this call belongs, for debug only.
     * @param headerFragment Header to be controlled. Can not be null.
     */
    public void enableHeaderControl(String debugTag, @NonNull HeaderFragment headerFragment, boolean requiresHorizontalThresholds) {
        this.mHeaderFragment = headerFragment;
        this.mRequiresHorizontalThresholds = requiresHorizontalThresholds;
        mHeaderDebugTag = debugTag;
        // Bypasses the overridden setOnTouchListener; the custom listener still forwards every
        // event to the extra touch listener.
        super.setOnTouchListener(mCustomOnTouchListener);
    }

    public void disableHeaderControl() {
        // The extra touch listener stays stored but is not attached to the view again until
        // setOnTouchListener is called.
        super.setOnTouchListener(null); mHeaderFragment = null;
    }

    public void enablePlayerBarControl(@NonNull PlayerBar playerBar) {
        mPlayerBar = playerBar;
    }

    public void disablePlayerBarControl() { mPlayerBar = null; }

    // -- Extra Listeners -- //
    /**
     * Will coexist with EncoreRecyclerView custom OnScrollListener.
     */
    @Override
    public void setOnScrollListener(RecyclerView.OnScrollListener l) { mExtraScrollListener = l; }

    public void setOnScrollReachedExtremityListener(OnScrollReachedExtremityListener l) {
        this.mOnScrollReachedExtremityListener = l;
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener l) {
        this.mExtraOnTouchListener = l;
        // Default behavior: w/o header control, this will behave like
        // a simple scroll touch listener. Will be overwritten
        // if enableHeaderControl() is called.
        if(!isHeaderControlEnabled()) super.setOnTouchListener(mExtraOnTouchListener);
    }

    // -- Player bar and extremities -- //
    public void forcePlayerBarCheck() {
        // The player bar is shown whenever the list rests at either end.
        if (mPlayerBar != null && (mListHitTop || mListHitBottom) )
            mPlayerBar.show(true);
    }

    private void setListHitTop(boolean listHitTop) {
        // Listeners and the player bar are notified only when the flag actually changes, not on
        // every idle event.
        if (mListHitTop != listHitTop) {
            mListHitTop = listHitTop;
            if(mOnScrollReachedExtremityListener != null)
                mOnScrollReachedExtremityListener.onScrollReachedExtremity
                        (OnScrollReachedExtremityListener.EXTREMITY_TOP, listHitTop);

            // Reset header scroll if scrolling out of top
            resetCustomScrolling();
            forcePlayerBarCheck();
        }
    }

    private void setListHitBottom(boolean listHitBottom) {
        if (mListHitBottom != listHitBottom) {
            mListHitBottom = listHitBottom;
            if(mOnScrollReachedExtremityListener != null)
                mOnScrollReachedExtremityListener.onScrollReachedExtremity
                        (OnScrollReachedExtremityListener.EXTREMITY_BOTTOM, listHitBottom);
            forcePlayerBarCheck();
        }
    }

    private void resetCustomScrolling() {
        mLastY = mNewY = mLastX = mNewX = -1;
        mIsPullingHeader = mScrollingHeader = false;
        if (mVelocityTracker != null) mVelocityTracker.recycle();
        mVelocityTracker = null;
    }

    @Override
    public void stopScroll() {
        try {
            super.stopScroll();
        } catch (NullPointerException exc) {
            // Prevents a crash when stopScroll is called after the layout was disposed
            Logger.w(TAG, "Prevented crash from stopScroll being called after layout disposal");
        }
    }

    // -- Save/Restore Instances -- //
    @Override
    protected Parcelable onSaveInstanceState() {
        // Only the four flags are saved; touch coordinates and the velocity tracker start fresh
        // after a restore.
        SavedState savedState = new SavedState(super.onSaveInstanceState());
        savedState.listHitTop = mListHitTop;
        savedState.listHitBottom = mListHitBottom;
        savedState.scrollingHeader = mScrollingHeader;
        savedState.isPullingHeader = mIsPullingHeader;
        return savedState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.superState);

        mListHitTop = savedState.listHitTop;
        mListHitBottom = savedState.listHitBottom;
        mScrollingHeader = savedState.scrollingHeader;
        mIsPullingHeader = savedState.isPullingHeader;
    }

    /* SavedState class */
    static class SavedState implements Parcelable
    {
        public static final SavedState EMPTY_STATE = new SavedState();

        Parcelable superState;
        boolean listHitTop;
        boolean listHitBottom;
        boolean scrollingHeader;
        boolean isPullingHeader;

        SavedState()
        {
            superState = null;
        }

        SavedState(Parcelable superState)
        {
            this.superState = superState != EMPTY_STATE ? superState : null;
        }

        private SavedState(Parcel in) {
            // Uses RecyclerView's class loader to rebuild the nested super state.
            Parcelable superState = in.readParcelable(RecyclerView.class.getClassLoader());
            // A null super state read from the parcel is replaced by EMPTY_STATE, and the
            // Parcelable constructor maps EMPTY_STATE back to null, so the sentinel never reaches
            // a newly saved state.
            this.superState = superState != null ? superState : EMPTY_STATE;
            listHitTop = in.readByte() != 0;
            listHitBottom = in.readByte() != 0;
            scrollingHeader = in.readByte() != 0;
            isPullingHeader = in.readByte() != 0;
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags)
        {
            out.writeParcelable(superState, flags);
            // The byte order must match the read order in the Parcel constructor, or the flags are
            // restored into the wrong fields.
            out.writeByte((byte) (listHitTop ? 1 : 0));
            out.writeByte((byte) (listHitBottom ? 1 : 0));
            out.writeByte((byte) (scrollingHeader ? 1 : 0));
            out.writeByte((byte) (isPullingHeader ? 1 : 0));
        }

        public static final Creator<SavedState> CREATOR
                = new Creator<SavedState>()
        {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    // -- Inner Classes -- //
    public interface OnScrollReachedExtremityListener {
        int EXTREMITY_TOP = 0;
        int EXTREMITY_BOTTOM = 1;
        void onScrollReachedExtremity(int edge, boolean reached);
    }
}
