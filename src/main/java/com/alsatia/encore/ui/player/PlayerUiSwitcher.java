/*
 * Switches the player screen between a pager view and a list view held in one ViewSwitcher, and
 * fades a title in for the list and out for the pager. The current mode lives in mMode, which only
 * switchToMode writes. switchToMode steps the switcher one child forward or back and then tells
 * each controller whether it is showing. toggleMode and getCurrentUiController read the same
 * field, so they match what is on screen as long as the switcher starts on its pager child, which
 * is the child matching the initial MODE_PAGER.
 */
package com.alsatia.encore.ui.player;

import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.alsatia.android.encoreui.anims.AnimHelper;
import com.alsatia.encore.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PlayerUiSwitcher {
    /**
     * Starts as MODE_PAGER, so the switcher must first show the child that a later forward step
     * turns into the list.
     */
    private int mMode = MODE_PAGER;
    public static final int MODE_PAGER = 0;
    public static final int MODE_LIST = 1;
    @Retention(RetentionPolicy.SOURCE)
    public @interface PlayerUiMode {
    }

    private ViewSwitcher mModeSwitcher;
    private TextView mTitleView;

    private final PlayerListController mListController;
    private final PlayerPagerController mPagerController;


    /**
     * rootLayout must contain the content_switcher and title views, because every mode change and
     * post call uses them.
     */
    public PlayerUiSwitcher(ViewGroup rootLayout,
            PlayerListController listController,
            PlayerPagerController viewPagerController) {
        mModeSwitcher = (ViewSwitcher) rootLayout.findViewById(R.id.content_switcher);
        mTitleView = (TextView) rootLayout.findViewById(R.id.title);
        mListController = listController;
        mPagerController = viewPagerController;
    }


    @PlayerUiMode
    public int getCurrentMode() {
        return mMode;
    }

    public boolean isInListMode() {
        return mMode == MODE_LIST;
    }

    public boolean isInPagerMode() {
        return mMode == MODE_PAGER;
    }

    public boolean isInMode(int uiMode) {
        return mMode == uiMode;
    }

    /**
     * Queues the runnable on the switcher view's message queue, so it runs on the UI thread.
     */
    public void post(Runnable runnable) {
        mModeSwitcher.post(runnable);
    }

    /**
     * Moves the switcher one child forward or back. When not animated, the in-animation is removed
     * for this single step and then restored, so later animated switches still use it. The
     * out-animation is not touched.
     */
    private void switchHelper(boolean showNext, boolean animated) {
        Animation anim = null;
        if (!animated) {
            anim = mModeSwitcher.getInAnimation();
            mModeSwitcher.setInAnimation(null);
        }

        if (showNext) {
            mModeSwitcher.showNext();
        } else {
            mModeSwitcher.showPrevious();
        }

        if (!animated) {
            mModeSwitcher.setInAnimation(anim);
        }
    }

    public void switchToMode(final int mode, final boolean animated) {
        // A request for the current mode does nothing, so repeated calls neither re-run the fade
        // nor step the switcher past the other child.
        if (mode == mMode) return;

        mMode = mode;

        switch (mode) {
            case MODE_PAGER:
                if (animated) {
                    AnimHelper.fadeOut(mTitleView, 400);
                } else {
                    mTitleView.setAlpha(0);
                }
                // The pager is reached by stepping back and the list by stepping forward. With two
                // children, each real switch lands on the other view.
                switchHelper(false, animated);

                break;

            case MODE_LIST:
                if (animated) {
                    AnimHelper.fadeIn(mTitleView, 400);
                } else {
                    mTitleView.setAlpha(1);
                }
                switchHelper(true, animated);
                break;
        }

        // Runs after the switcher has moved, so the controllers learn their visibility from the
        // mode that was just stored.
        updateCurrentUiMode(mMode);
    }

    /**
     * Any mode other than pager goes to pager. For example, MODE_LIST becomes MODE_PAGER, and
     * MODE_PAGER becomes MODE_LIST.
     */
    public void toggleMode(boolean animated) {
        if (mMode == MODE_PAGER) {
            switchToMode(MODE_LIST, animated);
        } else {
            switchToMode(MODE_PAGER, animated);
        }
    }

    /**
     * Any mode other than list returns the pager controller.
     */
    public PlayerUiController getCurrentUiController() {
        return isInListMode() ? mListController : mPagerController;
    }

    /**
     * Exactly one controller is marked as showing and the other as hidden. A value that is neither
     * constant throws.
     */
    private void updateCurrentUiMode(int mode) {
        switch (mode) {
            case MODE_PAGER:
                mPagerController.setShowing(true);
                mListController.setShowing(false);
                break;
            case MODE_LIST:
                mListController.setShowing(true);
                mPagerController.setShowing(false);
                break;
            default:
                throw new IllegalArgumentException("Unsupported mode");
        }
    }
}
