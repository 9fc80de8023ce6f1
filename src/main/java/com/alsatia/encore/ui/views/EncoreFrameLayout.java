/*
 * Once header control is enabled with a HeaderFragment, turns vertical drags on this layout into
 * scrolling of that fragment's HeaderScrollView. A single listener gets both intercepted and
 * direct touches. A down event records a start point; each move scrolls the header by the total
 * distance from that point. Up or cancel either flings the header, if it was being scrolled and
 * isn't fully closed, or snaps it. The start point, pull direction, applied scroll and velocity
 * tracker last for one gesture and are cleared by resetCustomScrolling; with no header fragment,
 * touches pass through untouched.
 */
package com.alsatia.encore.ui.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.alsatia.encore.ui.views.header2actionbar.HeaderFragment;
import com.alsatia.encore.ui.views.header2actionbar.HeaderScrollView;

public class EncoreFrameLayout extends FrameLayout {
    public static final String TAG = EncoreFrameLayout.class.getSimpleName();

    /**
     * Downward distance in pixels from the start point that moves the header even when header
     * scrolling was not started, e.g. when the horizontal check held it back.
     */
    public static final int JUMPINESS_THRESHOLD = 10;
    /**
     * Vertical distance in pixels from the start point after which the drag counts as pulling down
     * (downward) or not pulling (upward).
     */
    public static final int IS_PULL_THRESHOLD = 4;

    private static final boolean SCROLL_DEBUG = false;

    // source of the density-scaled fling velocities
    ViewConfiguration mConfiguration;
    float mMinimumFlingVelocity;
    float mMaximumFlingVelocity;

    /**
     * Lower bound in pixels per second for the release fling, so a slow release still flings at
     * this speed.
     */
    private static final int MIN_HEADER_FLING_SPEED = 2700;
    private VelocityTracker mVelocityTracker;

    private HeaderFragment mHeaderFragment=null;

    private boolean mRequiresHorizontalThresholds = false;

    String mHeaderDebugTag;

    private float mLastY = -1.0f;
    private float mNewY = -1.0f;

    private float mLastX = -1.0f;
    private float mNewX = -1.0f;

    private boolean mIsPullingHeader = false;
    private boolean mScrollingHeader = false;

    // header scroll already applied since the recorded start point
    private int mHeaderScrolledY = 0;

    public EncoreFrameLayout(Context context) {
        super(context);
        init(context);
    }

    public EncoreFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EncoreFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mConfiguration = ViewConfiguration.get(context);

        mMinimumFlingVelocity = mConfiguration.getScaledMinimumFlingVelocity();
        mMaximumFlingVelocity = mConfiguration.getScaledMaximumFlingVelocity();
    }

    public boolean isHeaderControlEnabled() {
        return (mHeaderFragment != null);
    }

    /**
     * The listener is installed for direct touches and is also called from onInterceptTouchEvent;
     * the tag is only kept in mHeaderDebugTag.
     */
    public void enableHeaderControl(String tag, @NonNull HeaderFragment headerFragment, boolean requiresHorizontalThresholds) {
        mHeaderFragment = headerFragment;
        mRequiresHorizontalThresholds = requiresHorizontalThresholds;

        mHeaderDebugTag = tag;

        setOnTouchListener(mCustomOnTouchListener);
    }

    public void disableHeaderControl() {
        setOnTouchListener(null);
        mHeaderFragment = null;
    }

    private final View.OnTouchListener mCustomOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (mHeaderFragment == null)
                return false;

            // A tracker exists only between a recorded start point and a reset, so events outside
            // that span give no velocity.
            if (mVelocityTracker != null)
                mVelocityTracker.addMovement(event);

            boolean consume = false;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Axis 0 and 1 are the X and Y of the first pointer.
                    initLastValues(event.getAxisValue(0), event.getAxisValue(1));
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    // Example: a release at 1200 px/s is raised to 2700; if the drag was pulling
                    // down, the header gets fling(-2700). The up event is consumed.
                    if ((mScrollingHeader) && (!mHeaderFragment.isHeaderFullyClosed())) {
                        if (mVelocityTracker != null) {
                            mVelocityTracker.computeCurrentVelocity(1000, mMaximumFlingVelocity);
                            float velocityY = mVelocityTracker.getYVelocity();
                            int velocity = (int) Math.abs(velocityY);
                            if (velocity < MIN_HEADER_FLING_SPEED) {
                                velocity = MIN_HEADER_FLING_SPEED;
                            }
                            HeaderScrollView scrollView = mHeaderFragment.getScrollView();
                            // fling in the direction the finger was last pulling
                            if (mIsPullingHeader)
                                velocity = -velocity;

                            scrollView.fling(velocity);
                        }
                        resetCustomScrolling();
                        mHeaderFragment.setHeaderScrollFocus(TAG, true);
                        return true;
                    }

                    // Without a fling, the header snaps to a rest position, the gesture state is
                    // cleared, and the event is not consumed.
                    mHeaderFragment.snapHeader(true);
                    resetCustomScrolling();
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    mNewY = event.getAxisValue(1);
                    mNewX = event.getAxisValue(0);
                    // -1 marks a missing start point, which happens after a reset or when no down
                    // event was seen.
                    if (mLastY == -1) {
                        // no start point yet, record this one
                        initLastValues(mNewX, mNewY);
                        // initLastValues recycled the tracker that had just received this event,
                        // so it is added again to the new one.
                        mVelocityTracker.addMovement(event);
                        break;
                    }
                    // mLastY is the start point and is not updated while moving, so every distance
                    // here is a total since the gesture began.
                    if (mNewY > mLastY) {
                        if (mNewY - mLastY >= IS_PULL_THRESHOLD) {
                            mIsPullingHeader = true;
                        }

                        // Without the horizontal requirement, any downward move starts header
                        // scrolling. With it, vertical travel must exceed horizontal travel, so a
                        // start at (100,100) with a move to (130,110) does not start it. Once set,
                        // the flag stays set for the rest of the gesture.
                        if (!mScrollingHeader && (!mRequiresHorizontalThresholds || Math.abs((mNewY - mLastY)) > Math.abs((mNewX-mLastX))))
                            mScrollingHeader = true;

                        // without header scrolling, only a jump of at least JUMPINESS_THRESHOLD moves the header
                        if (!mScrollingHeader && !(mNewY - mLastY >= JUMPINESS_THRESHOLD)) {
                            break;
                        }

                        // Scrolls against the finger's movement: a start at y=100 and a move to
                        // 112 scroll by -12 in total.
                        int offsetY = (int) (mLastY - mNewY);
                        // Only the change since the previous move is applied: a total of -12 after
                        // an earlier -5 scrolls by -7.
                        mHeaderFragment.getScrollView().scrollBy(0, offsetY - mHeaderScrolledY);
                        mHeaderScrolledY = offsetY;
                        consume = true;
                    } else {
                        if (mLastY - mNewY >= IS_PULL_THRESHOLD) {
                            mIsPullingHeader = false;
                        }
                        // An upward drag that begins before header scrolling has started clears
                        // the start point, so the next move records a new one.
                        if (!mScrollingHeader) {
                            // not scrolling the header: drop this gesture
                            resetCustomScrolling();
                            break;
                        }
                        int offsetY = (int) (mLastY - mNewY);
                        mHeaderFragment.getScrollView().scrollBy(0, offsetY - mHeaderScrolledY);
                        mHeaderScrolledY = offsetY;
                        consume = true;
                    }
                    break;
                }
            }

            // True only for moves that scrolled the header; when called from intercept, this makes
            // the layout take the gesture from its children.
            return consume;
        }

        // Starts a gesture: records the start point, zeroes the scroll already applied, and
        // replaces the tracker with a fresh one.
        private void initLastValues(float lastX, float lastY) {

            mLastY = lastY;
            mLastX = lastX;
            mHeaderScrolledY = 0;
            if (mVelocityTracker != null)
                mVelocityTracker.recycle();
            mVelocityTracker=VelocityTracker.obtain();
        }
    };

    /**
     * Returns every per-gesture field to its sentinel or zero and drops the tracker, so velocity
     * tracking stops until a new start point is recorded.
     */
    private void resetCustomScrolling() {
        mLastY = -1.0f;
        mNewY = -1.0f;
        mLastX = -1.0f;
        mNewX = -1.0f;
        mIsPullingHeader = false;
        mScrollingHeader = false;
        mHeaderScrolledY = 0;
        if (mVelocityTracker != null)
            mVelocityTracker.recycle();
        mVelocityTracker=null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Once this returns true, later events go to this layout's own touch handling, where the
        // same listener installed by enableHeaderControl receives them.
        return mCustomOnTouchListener.onTouch(this, ev);
    }
}
