/*
 * Fragment counterpart of the activity's observer logic: when the view is created, one-shot
 * global-layout and pre-draw listeners are attached to that view's observer. Each removes itself
 * on first call and then passes the saved-state bundle to the onGlobalLayout or onPreDraw hook. A
 * flag set in onViewCreated is checked in onActivityCreated to report subclasses that override
 * onViewCreated without calling super, since the listeners would then never be registered.
 */
package com.alsatia.encore.ui.base_ui;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewTreeObserver;

import com.alsatia.encore.utils.AppUtils;

public class EncoreFragment extends Fragment {
    private static final String TAG = EncoreFragment.class.getSimpleName();

    private void initViewTreeObserver(View view, Bundle savedInstanceState) {
        mRootView = view;
        if (mRootView != null) {
            final ViewTreeObserver vto = getRootViewObserver();
            if (vto != null && vto.isAlive()) {
                try {
                    vto.addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    // Removal comes first so repeated layout passes do not call
                                    // the hook again.
                                    removeOnGlobalLayoutListener(vto, this);
                                    EncoreFragment.this.onGlobalLayout(savedInstanceState);
                                }
                            });
                    vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            removeOnPreDrawListener(vto, this);
                            return EncoreFragment.this.onPreDraw(savedInstanceState);
                        }
                    });
                } catch (IllegalStateException ignore) {
                }
            }
        }
    }

    private void removeOnPreDrawListener(
            ViewTreeObserver vto, ViewTreeObserver.OnPreDrawListener listener) {
        try {
            // Falls back to the root view's current observer if the captured one is no longer
            // alive.
            if (vto == null || !vto.isAlive()) {
                vto = getRootViewObserver();
            }
            if (vto != null && vto.isAlive()) {
                vto.removeOnPreDrawListener(listener);
            }
        } catch (IllegalStateException ignore) {}
    }

    private void removeOnGlobalLayoutListener(
            ViewTreeObserver vto, ViewTreeObserver.OnGlobalLayoutListener listener) {
        try {
            if (vto == null || !vto.isAlive()) {
                vto = getRootViewObserver();
            }
            if (vto != null && vto.isAlive()) {
                // Before API 16 only the older removeGlobalOnLayoutListener name exists.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    vto.removeGlobalOnLayoutListener(listener);
                } else {
                    vto.removeOnGlobalLayoutListener(listener);
                }
            }
        } catch (IllegalStateException ignore) {}
    }

    @Nullable
    private ViewTreeObserver getRootViewObserver() {
        return (mRootView != null) ? mRootView.getViewTreeObserver() : null;
    }

    View mRootView;

    protected void onGlobalLayout(Bundle savedInstanceState) {}
    /**
     * Called once, on the first pre-draw; returning false cancels that draw pass.
     */
    protected boolean onPreDraw(Bundle savedInstanceState) {
        return true;
    }


    boolean mOnViewCreatedInvoked;
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Subclasses overriding onViewCreated must call super, otherwise both this flag and the
        // listener registration are skipped.
        mOnViewCreatedInvoked = true;
        initViewTreeObserver(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated comes after onViewCreated, so a false flag here with a view present
        // means super was skipped.
        if (!mOnViewCreatedInvoked && getView() != null) {
            AppUtils.throwOrLog(
                    TAG, "super.onViewCreated() not called by child class");
        }
    }
}
