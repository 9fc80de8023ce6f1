/*
 * FrameLayout that inflates four stacked children and shows one at a time: a progress wheel, an
 * empty view, an error view and a no-network view. Each child's index in the layout equals its
 * MODE_ constant, so the layout order must match them. switchToMode hides the others, shows the
 * chosen child and starts or stops the wheel's spin callback. A LayoutTransition fades children in
 * and out. The current mode survives recreation through SavedState.
 */
package com.alsatia.android.encoreui.views;

import android.animation.Animator;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.alsatia.android.encoreui.R;
import com.alsatia.android.encoreui.views.placeholder.EncoreEmptyView;
import com.alsatia.android.encoreui.views.placeholder.EncoreErrorView;
import com.alsatia.android.encoreui.views.placeholder.EncoreNoNetworkView;
import com.alsatia.android.encoreui.views.progress.ProgressWheel;

public class EncorePlaceholderView extends FrameLayout {

    // Class Logging Tag.
    private static final String TAG = EncorePlaceholderView.class.getSimpleName();

    // Modes.
    public static final int MODE_LOADING = 0;
    public static final int MODE_EMPTY = 1;
    public static final int MODE_ERROR = 2;
    public static final int MODE_NO_NETWORK = 3;

    /**
     * Used as the LayoutTransition duration, in milliseconds.
     */
    public static final long DEFAULT_ANIM_TRANSITION_DURATION = 350;

    /**
     * Public so callers can set up each placeholder child directly. The fields are filled by index
     * in init.
     */
    public ProgressWheel loadingView;

    public EncoreEmptyView emptyView;
    public EncoreErrorView errorView;
    public EncoreNoNetworkView noNetworkView;

    /**
     * Starts as loading, so a first switchToMode(MODE_LOADING) does nothing. Until another mode is
     * chosen, which children are visible comes from the inflated layout.
     */
    int mMode = MODE_LOADING;

    public EncorePlaceholderView(Context context) {
        this(context, null);
    }

    public EncorePlaceholderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Inflating with this as root attaches the layout's top-level children here, which is what
        // makes the getChildAt indices below valid.
        View.inflate(context, R.layout.layout_generic_placeholder, this);

        // Add layout transitions.
        LayoutTransition transition = new LayoutTransition();
        // Target is null because LayoutTransition sets each animator's target to the child being
        // shown or hidden.
        Animator ani1 = ObjectAnimator.ofFloat(null, "alpha", 0f, 1f);
        Animator ani2 = ObjectAnimator.ofFloat(null, "alpha", 1f, 0f);
        // Null change animators stop sibling move and resize animations, so only the alpha fades
        // run.
        transition.setAnimator(LayoutTransition.CHANGE_APPEARING, null);
        transition.setAnimator(LayoutTransition.CHANGE_DISAPPEARING, null);
        transition.setAnimator(LayoutTransition.APPEARING, ani1);
        transition.setAnimator(LayoutTransition.DISAPPEARING, ani2);
        // With zero delays the appearing fade runs together with the disappearing one, so
        // switching modes crossfades instead of fading out and then in.
        transition.setStartDelay(LayoutTransition.APPEARING, 0);
        transition.setStartDelay(LayoutTransition.DISAPPEARING, 0);
        transition.setDuration(DEFAULT_ANIM_TRANSITION_DURATION);
        setLayoutTransition(transition);

        // Cache Views.
        loadingView = (ProgressWheel) getChildAt(MODE_LOADING);
        // These casts throw ClassCastException if the layout's child order differs from the mode
        // constants.
        emptyView = (EncoreEmptyView) getChildAt(MODE_EMPTY);
        errorView = (EncoreErrorView) getChildAt(MODE_ERROR);
        noNetworkView = (EncoreNoNetworkView) getChildAt(MODE_NO_NETWORK);

        // Start spinning after a short delay.
        loadingView.postDelayed(mSpinRunnable, 200);
    }

    // Callback runnable.
    private final Runnable mSpinRunnable = new Runnable() {
        @Override
        public void run() {
            // Guards against restarting the wheel when the runnable is posted while it is already
            // spinning.
            if(!loadingView.isSpinning()){
                loadingView.spin();
            }
        }
    };

    // Switching placeholder modes.
    public void switchToMode(int mode) {
        // Repeating the current mode is a no-op, so no extra spin callback is posted.
        if (mode != mMode) {
            switch (mode) {
                // Removing before posting leaves exactly one pending spin callback, including the
                // delayed one from init.
                case MODE_LOADING:
                    // Remove pending spin callbacks.
                    loadingView.removeCallbacks(mSpinRunnable);

                    // Hide other views and spin loading view.
                    emptyView.setVisibility(View.GONE);
                    errorView.setVisibility(View.GONE);
                    noNetworkView.setVisibility(GONE);
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.post(mSpinRunnable);
                    break;
                case MODE_EMPTY:
                    // Stop spinning and remove callbacks.
                    loadingView.removeCallbacks(mSpinRunnable);
                    // Both steps are needed: removing the callback stops the delayed spin from
                    // init from starting later, and stopSpinning halts a wheel that is already
                    // turning.
                    loadingView.stopSpinning();

                    // Show empty view and hide the others.
                    loadingView.setVisibility(View.GONE);
                    errorView.setVisibility(View.GONE);
                    noNetworkView.setVisibility(GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    break;
                case MODE_ERROR:
                    // Stop spinning and remove callbacks.
                    loadingView.removeCallbacks(mSpinRunnable);
                    loadingView.stopSpinning();

                    // Show error view and hide the others.
                    loadingView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                    noNetworkView.setVisibility(GONE);
                    errorView.setVisibility(View.VISIBLE);
                    break;
                case MODE_NO_NETWORK:
                    // Stop spinning and remove callbacks.
                    loadingView.removeCallbacks(mSpinRunnable);
                    loadingView.stopSpinning();

                    // Show no network view and hide the others.
                    loadingView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                    errorView.setVisibility(View.GONE);
                    noNetworkView.setVisibility(View.VISIBLE);
                    break;
                // Returns before mMode is assigned, so an unknown value leaves mode and visibility
                // unchanged.
                default:
                    Log.w(TAG, "Unknown mode: " + mode);
                    return;
            }
            mMode = mode;
        }
    }

    /**
     * forced also makes the placeholder itself visible, even when the mode was already current and
     * switchToMode returned early.
     */
    public void switchToMode(int mode, boolean forced) {
        switchToMode(mode);

        if (forced) {
            setVisibility(View.VISIBLE);
        }
    }

    public int getCurrentMode() {
        return mMode;
    }

    /*************************** Saving/Retrieving state **************************/

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();

        SavedState ss = new SavedState(superState);

        // Only the mode is stored. Child state is left to the superclass state.
        ss.mode = mMode;

        return ss;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // State not made by this class goes to the superclass unchanged.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());

        // Restoring through switchToMode reapplies visibility and spinning. A restored
        // MODE_LOADING on a fresh view is a no-op because mMode already starts there.
        switchToMode(ss.mode);
    }

    /**
     * The parcel carries the superclass state and then the mode int. The Parcel constructor reads
     * them in that same order.
     */
    static class SavedState extends BaseSavedState {
        int mode;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            this.mode = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(this.mode);
        }

        /**
         * Parcelable needs a static CREATOR to rebuild SavedState when state is restored.
         */
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

}
