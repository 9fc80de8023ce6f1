package com.alsatia.android.encoreui.coordinator_layout;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.alsatia.android.encoreui.lists.RecyclerView22Wrapper;

@SuppressWarnings( "unused" )
public final class EncoreFlingBehavior extends AppBarLayout.Behavior {

    //--------------------- START DEFAULT VALUES -----------------------

    private static final boolean CONTINUOUS_FLING_DOWNWARDS = true;
    private static final int CONTINUOUS_FLING_VELOCITY_MULTIPLIER = 20;
    private static final int STATIC_FLING_FROM_TOP_DIVIDER_FACTOR = 3;
    private static final int TOP_CHILD_FLING_THRESHOLD = 3;

    //--------------------- END DEFAULT VALUES -----------------------


    private boolean mContinuousFlingDownwards;
    private int mContinuousFlingVelocityMultiplier;
    private EncoreFlingScrollListener mScrollListener;
    private int mStaticFlingFromTopDividerFactor;
    private int mTopChildFlingThreshold;
    /**
     * True when the last nested pre-scroll moved up (dy > 0). It starts false, so a fling before
     * any pre-scroll is treated as downward.
     */
    private boolean isPositive;

    public EncoreFlingBehavior() {
        super();
        init();
    }

    public EncoreFlingBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mTopChildFlingThreshold = initTopChildFlingThreshold();
        mStaticFlingFromTopDividerFactor = initStaticFlingFromTopDividerFactor();
        mContinuousFlingVelocityMultiplier = initContinuousFlingVelocityMultiplier();
        mContinuousFlingDownwards = initContinuousFlingDownwards();
    }

    /**
     * Should be implemented by subclasses
     * @return whether or not the continuous fling mode should be enabled
     */
    protected boolean initContinuousFlingDownwards() {
        return CONTINUOUS_FLING_DOWNWARDS;
    }

    /**
     * Should be implemented by subclasses
     * @return value used to multiply velocity when fling is activated.
     * Used when overscrolling the top of the list
     */
    protected int initContinuousFlingVelocityMultiplier() {
        return CONTINUOUS_FLING_VELOCITY_MULTIPLIER;
    }

    /**
     * Should be implemented by subclasses
     * @return value used to divide fling velocity when the list is scrolled from the top.
     * If this is bigger, less fling will be perceived
     */
    protected int initStaticFlingFromTopDividerFactor() {
        return STATIC_FLING_FROM_TOP_DIVIDER_FACTOR;
    }

    /**
     * Should be implemented by subclasses
     * @return value used to check if the 1st child is currently visible (used for over-scrolls)
     */
    protected int initTopChildFlingThreshold() {
        return TOP_CHILD_FLING_THRESHOLD;
    }

    public RecyclerView.OnScrollListener getScrollListener(CoordinatorLayout coordinatorLayout, AppBarLayout child){
        if (mScrollListener == null) {
            // The listener is created once and kept: later calls return the same one, bound to the
            // first layout and app bar passed in.
            mScrollListener = new EncoreFlingScrollListener(coordinatorLayout, child);
        }
        return mScrollListener;
    }

    @Override
    public boolean onNestedPreFling(CoordinatorLayout coordinatorLayout, AppBarLayout child,
                                    View target, float velocityX, float velocityY) {
        registerScrollListenerHelper(coordinatorLayout, child, target, velocityX, velocityY);
        return super.onNestedPreFling(coordinatorLayout, child, target, velocityX, velocityY);
    }

    /*
     * When the app bar is down and the first child is visible and the views is fling downwards,
     * the current scroll behaviour does not let the app bar show.
     * This override is meant to remove that behaviour and make native scroll
     * behaviour to be more closely implemented (using RecyclerView22Wrapper)
     *
     * Same applies to flings upwards from the top (increasing the scroll position).
     * If the app bar is up and the first child is visible, we don't want to scroll that much
     *
     */
    @Override
    public boolean onNestedFling(CoordinatorLayout coordinatorLayout,
                                 final AppBarLayout child,
                                 final View target,
                                 final float velocityX,
                                 float velocityY,
                                 boolean consumed) {

        //ignore opposite movement
        if (( velocityY > 0 && !isPositive ||
                (velocityY < 0 && isPositive) )){
            // The fling's sign is forced to match the direction of the last nested pre-scroll, so
            // a fling reported against the drag is handled as if it went with it. A zero velocity
            // is left as it is.
            velocityY = -velocityY;
        }

        //check if view is scrolled near the top
        if (velocityY < 0){
            int pos = getFirstVisiblePositionHelper(target);
            // This is true only when the first visible item lies beyond the threshold, which tells
            // the superclass the list took the fling. Near the top the fling goes to the
            // superclass unconsumed.
            consumed = pos > mTopChildFlingThreshold;

            if (!consumed){
                // Near the top the fling is damped: with the default factor 3, a velocity of -3000
                // becomes -1000. A factor of 0 would give an infinite velocity.
                velocityY /= mStaticFlingFromTopDividerFactor;
            }
        }
        return super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
    }

    private int getFirstVisiblePositionHelper(View target) {
        int pos;

        if(target instanceof RecyclerView){

            RecyclerView targetRv = (RecyclerView) target;
            View firstChild = targetRv.getChildAt(0);
            pos = targetRv.getChildAdapterPosition(firstChild);

        } else if(target instanceof NestedScrollView){
            // For a NestedScrollView the value is the scroll offset in pixels, not an item
            // position, so here the threshold is compared against pixels.
            pos = target.getScrollY();
        } else{
            // Any other nested scrolling target makes every downward fling throw.
            throw new RuntimeException("not yet implemented for view type: " + target.getClass().getSimpleName());
        }

        return pos;
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child,
                                  View target, int dx, int dy, int[] consumed) {

        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
        //dy > 0, means you are scrolling UP, to hide the list
        //dy < 0, means you are scrolling DOWN, to show the list
        isPositive = dy > 0;
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child,
                               View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
    }

    boolean isListenerRegistered;

    private void registerScrollListenerHelper(CoordinatorLayout coordinatorLayout, AppBarLayout child,
                                              View target, float velocityX, float velocityY) {

        // The listener is attached only for downward flings on a RecyclerView, and only once until
        // the list goes idle and it is detached.
        if (mContinuousFlingDownwards && !isListenerRegistered && velocityY < 0 && target instanceof RecyclerView) {

            if(target instanceof RecyclerView22Wrapper){
                RecyclerView22Wrapper targetRv = (RecyclerView22Wrapper) target;
                targetRv.addOnScrollListener(getScrollListener(coordinatorLayout, child));
            } else{
                //plain RecyclerView: fall back to the deprecated single listener setter
                ((RecyclerView) target).setOnScrollListener(getScrollListener(coordinatorLayout, child));
            }
            isListenerRegistered = true;
        }
    }

    private void unregisterScrollListenerHelper(RecyclerView target) {

        if(mContinuousFlingDownwards && isListenerRegistered && mScrollListener != null){
            // Clears flingPerformed so the next registration can fire again.
            mScrollListener.reset();

            if(target instanceof RecyclerView22Wrapper){
                RecyclerView22Wrapper targetRv = (RecyclerView22Wrapper) target;
                targetRv.removeOnScrollListener(mScrollListener);
            } else{
                //plain RecyclerView: clear the deprecated single listener
                target.setOnScrollListener(null);
            }
            isListenerRegistered = false;
        }

    }

    /**
     * Watches a list scrolled by a downward fling. Once the first visible item comes within the
     * threshold, it hands the motion to the app bar as a single extra fling.
     */
    public class EncoreFlingScrollListener extends RecyclerView.OnScrollListener {

        CoordinatorLayout coordinatorLayout;
        AppBarLayout child;
        boolean flingPerformed;

        public EncoreFlingScrollListener(CoordinatorLayout coordinatorLayout, AppBarLayout child) {
            this.coordinatorLayout = coordinatorLayout;
            this.child = child;
        }

        public void reset(){
            flingPerformed = false;
        }

        @Override
        public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy){
            //dy > 0, means you are scrolling UP
            //dy < 0, means you are scrolling DOWN
            if (dy < 0 && !flingPerformed) {

                View firstChild = recyclerView.getChildAt(0);
                int pos = recyclerView.getChildAdapterPosition(firstChild);

                if (pos <= mTopChildFlingThreshold) {
                    // This is set before posting, so further downward steps in the same pass start
                    // no second fling. An upward step or reset() arms it again.
                    flingPerformed = true;

                    child.post(new Runnable() {
                        @Override
                        public void run() {
                            // This calls the superclass fling directly, skipping this class's sign
                            // correction and damping. The velocity is the last scroll step times
                            // the multiplier: dy -15 with the default 20 gives -300. It is posted
                            // to the app bar, so it runs after this scroll callback returns.
                            EncoreFlingBehavior.super.onNestedFling(coordinatorLayout, child, recyclerView, dx, dy * mContinuousFlingVelocityMultiplier, false);
                        }
                    });
                }
            } else if (dy > 0) {
                flingPerformed = false;
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if(newState == RecyclerView.SCROLL_STATE_IDLE){
                // Once the list stops, the listener is detached and the registered flag is
                // cleared, so the next downward fling attaches it again.
                unregisterScrollListenerHelper(recyclerView);
            }
        }
    }
}
