/*
 * Abstract base for top-level screens that share a toolbar and a player bar. onCreate inflates the
 * subclass layout and finds both views. It wraps the toolbar in a ToolbarHelper whose drawer icon
 * acts as back, then reads an InterActivityInfo extra that decides how the player bar and drawer
 * icon appear. The target icon and player visibility are stored in EncoreApp as a UiState on every
 * resume and pause. finish() returns the icon and bar to their entry state and delays the real
 * finish so those animations can play.
 */
package com.alsatia.encore.ui.base_ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.alsatia.encore.R;
import com.alsatia.encore.core.Encore;
import com.alsatia.encore.core.EncoreApp;
import com.alsatia.encore.ui.fragments.interfaces.ITopContainerActivity;
import com.alsatia.encore.ui.views.PlayerBar;
import com.alsatia.encore.utils.AppUtils;
import com.alsatia.encore.utils.ToastHelper;
import com.alsatia.encore.utils.ToolbarHelper;
import com.alsatia.encore.utils.pojo.InterActivityInfo;
import com.alsatia.encore.utils.pojo.UiState;
import com.balysv.materialmenu.MaterialMenuDrawable;

public abstract class TopLevelUiActivity extends EncoreActivity implements ITopContainerActivity {
    private static final String EXTRAS_TAG = TopLevelUiActivity.class.getCanonicalName();
    /**
     * Key for the InterActivityInfo parcelable in the launching intent; when it is absent, nothing
     * animates and the player counts as previously hidden.
     */
    public static final String
            EXTRA_KEY_INTER_ACTIVITY_INFO = EXTRAS_TAG + ".inter_activity_info";

    protected abstract boolean doesUiShowHamburgerMenu();
    @LayoutRes protected abstract int getLayoutResId();

    private ToolbarHelper mToolbarHelper;
    private Toolbar mToolbar;
    private PlayerBar mPlayerBar;

    private boolean mAnimateToolbarEnter;
    private boolean mAnimateToolbarExit;
    private boolean mWasPlayerHidden;
    private MaterialMenuDrawable.IconState mOriginalIconState;
    private MaterialMenuDrawable.IconState mTargetIconState;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subclass layout must contain R.id.toolbar and R.id.player_bar, since initViews looks
        // both up and uses the player bar at once.
        setContentViewImpl(getLayoutResId());
        initViews();
        // Must follow initViews: the helper wraps mToolbar and processInterActivityInfo uses the
        // player bar.
        initToolbarAndPlayer(getIntent());
        onTopLevelViewsReady(mToolbar, mPlayerBar, mToolbarHelper);
    }

    @Override
    protected void onStart() {
        // Set before super.onStart and cleared in onStop before super.onStop, so force-show
        // applies only between start and stop.
        setPlayerBarForceShowOnUpdate(true);
        super.onStart();
    }

    @Override
    protected void onResume() {
        storeUiState();
        super.onResume();
    }

    @Override
    protected void onPause() {
        storeUiState();
        super.onPause();
    }

    @Override
    protected void onStop() {
        setPlayerBarForceShowOnUpdate(false);
        super.onStop();
    }

    protected boolean isPlayerBarHidden() {
        return (mPlayerBar == null || mPlayerBar.isHidden());
    }

    private void initViews() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mPlayerBar = (PlayerBar) findViewById(R.id.player_bar);
        mPlayerBar.setUiHasHamburgerMenu(doesUiShowHamburgerMenu());
    }

    private void initToolbarAndPlayer(Intent intent) {
        mToolbarHelper = new ToolbarHelper(mToolbar);
        mToolbarHelper.setOnDrawerIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TopLevelUiActivity.this.onBackPressed();
            }
        });
        // Captured before processInterActivityInfo, which copies it into mTargetIconState when no
        // info is passed; finish later restores the icon to it.
        mOriginalIconState = mToolbarHelper.getDrawerIconState();
        InterActivityInfo infoBundle =
                intent.getParcelableExtra(EXTRA_KEY_INTER_ACTIVITY_INFO);
        processInterActivityInfo(infoBundle);
    }

    @Override
    public void finish() {
        if (mWasPlayerHidden) {
            // Puts the player bar back as it was when this screen opened; with no info extra
            // mWasPlayerHidden is true, so the bar is hidden again.
            mPlayerBar.hide(true);
        } else {
            mPlayerBar.show(true);
        }
        if (mOriginalIconState != null && mAnimateToolbarExit) {
            mToolbarHelper.updateDrawerIconState(mOriginalIconState, true);
        }

        // The 250 ms delay lets the bar and icon animations run before the activity actually
        // closes.
        Encore.get().getUiHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                TopLevelUiActivity.super.finish();
            }
        }, 250);
    }

    /**
     * Passing false skips the exit animations and the delay, finishing at once through the base
     * implementation.
     */
    protected void finish(boolean runAnimations) {
        if (!runAnimations) {
            super.finish();
        } else {
            finish();
        }
    }

    protected void onExceptionFinishHelper(String tag, Exception e) {
        AppUtils.throwOrLog(tag, e.getMessage());
        // Finishes without animations after the message is thrown or logged and an error toast is
        // shown.
        ToastHelper.showDefaultError(0);
        finish(false);
    }

    private void storeUiState() {
        EncoreApp.setUiState(new UiState(mTargetIconState, isPlayerBarHidden()));
    }

    @Override
    public ToolbarHelper getToolbarHelper() {
        return mToolbarHelper;
    }

    @Override
    public Toolbar getToolbar() {
        return mToolbar;
    }

    @Override
    public PlayerBar getPlayerBar() {
        return mPlayerBar;
    }




    protected void setContentViewImpl(@LayoutRes int layoutResId) {
        setContentView(layoutResId);
    }

    protected void onTopLevelViewsReady(
            Toolbar toolbar, PlayerBar playerBar, ToolbarHelper toolbarHelper) {
        // Sub-classes override this
    }


    protected void processInterActivityInfo(InterActivityInfo infoBundle) {
        if (infoBundle == null) {
            // With no info the player counts as previously hidden, so it animates in after 800 ms
            // below, and the icon target is its own original state.
            mWasPlayerHidden = true;
            mAnimateToolbarEnter = false;
            mAnimateToolbarExit = false;
            mTargetIconState = mOriginalIconState;
        } else {
            mWasPlayerHidden = infoBundle.wasPlayerHidden;
            mAnimateToolbarEnter = infoBundle.animateToolbarEnter;
            mAnimateToolbarExit = infoBundle.animateToolbarExit;
            mTargetIconState = infoBundle.targetToolbarIcon;
        }

        // A hidden player slides in after 800 ms; a visible one is shown at once without
        // animation.
        if (mWasPlayerHidden) {
            mPlayerBar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPlayerBar.show(true);
                }
            }, 800);
        } else {
            mPlayerBar.show(false);
        }

        if (mTargetIconState != null) {
            // An animated icon change waits 500 ms; otherwise it is applied immediately without
            // animation.
            if (mAnimateToolbarEnter) {
                mToolbar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mToolbarHelper.updateDrawerIconState(mTargetIconState, true);
                    }
                }, 500);
            } else {
                mToolbarHelper.updateDrawerIconState(mTargetIconState, false);
            }
        }
    }

    protected void setPlayerBarForceShowOnUpdate(boolean forceShowOnUpdate) {
        mPlayerBar.setForceShowOnUpdate(forceShowOnUpdate);
    }
}
