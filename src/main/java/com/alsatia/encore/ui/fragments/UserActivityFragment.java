/*
 * Shows the user's activity screen as a header above a content area: the header is made square to
 * the screen width, and the content fills the height left below the status bar and top margin.
 * onAttach sets up header scroll modes and parallax, then registers a scroll listener. That
 * listener fades the header out, fades the toolbar title in and passes the scroll delta to the
 * main activity's player bar. The toolbar helper comes lazily from the hosting MainActivity, and
 * no toolbar options, highlight or click listener are offered.
 */
package com.alsatia.encore.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alsatia.android.encoreui.views.popups.EncoreMenuItem;
import com.alsatia.encore.R;
import com.alsatia.encore.ui.MainActivity;
import com.alsatia.encore.ui.fragments.abstracts.GlobalUiHeaderFragment;
import com.alsatia.encore.ui.toolbar.ToolbarItem;
import com.alsatia.encore.ui.views.header2actionbar.HeaderFragment;
import com.alsatia.encore.utils.DeviceInfo;
import com.alsatia.encore.utils.ToolbarMenuHelper;

import java.util.List;

public class UserActivityFragment extends GlobalUiHeaderFragment {
    /* Constants */
    public static final String      TAG = "UserActivityFragment";

    /* Members */
    private ToolbarMenuHelper mToolbarHelper;

    public static UserActivityFragment newInstance() {
        return new UserActivityFragment();
    }

    // ---------------------------------------------------------------------------------------------
    // Getters
    // ---------------------------------------------------------------------------------------------
    @Override public int getDrawerLabelId() {
        return R.id.drawer_activity;
    }

    @Nullable @Override public List<EncoreMenuItem> getOptionsItems() {
        return null;
    }

    @Nullable @Override public ToolbarItem getHighlightedToolbarItem() {
        return null;
    }

    @Nullable @Override public View.OnClickListener getToolbarItemClickListener() {
        return null;
    }

    @Override public String getTagText() {
        return TAG;
    }

    @Override public String getToolbarTitle(Context ctx) {
        return ctx.getString(R.string.common_common_activity);
    }

    /**
     * Cached after the first successful lookup; stays null while no activity is attached. The cast
     * expects the host to be MainActivity.
     */
    @Nullable @Override public ToolbarMenuHelper getToolbarHelper() {
        if ( mToolbarHelper == null && getActivity() != null ) {
            mToolbarHelper = ((MainActivity)getActivity()).getToolbarMenuHelper();
        }
        return mToolbarHelper;
    }

    @Override public boolean requiresSearchMode() {
        return false;
    }


    // ---------------------------------------------------------------------------------------------
    // Methods
    // ---------------------------------------------------------------------------------------------

    @Override public void onAttach(Context ctx) {
        super.onAttach(ctx);

        setHeaderBackgroundScrollMode(1);
        setHeaderTitleScrollMode(1);
        // The background and title get different parallax factors, 2.2 and 6, so they move at
        // different rates as the header scrolls.
        setHeaderBackgroundParallaxFactor(2.2f);
        setHeaderTitleParallaxFactor(6);

        // Base top scroll margin on toolbar height
        setTopScrollMargin(ctx.getResources().getDimensionPixelSize(R.dimen.toolbar_height));
        // Registered before any view exists. The listener only updates the toolbar title once
        // mToolbarHelper has been filled by a call to getToolbarHelper.
        registerHeaderScrollListener(mOnHeaderScrollListener);
    }

    @Override public View onCreateHeaderView(LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.view_user_activity_header, container, false);

        // Square header
        v.getLayoutParams().height = DeviceInfo.get().getScreenWidth();

        return v;
    }

    @Override public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.layout_user_activity_content, container, false);

        // Scroll container takes the remaining screen height
        v.getLayoutParams().height = DeviceInfo.get().getDisplayMetrics().heightPixels - DeviceInfo.get()
                .getStatusBarHeight() - getTopMargin();

        return v;
    }

    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    // ---------------------------------------------------------------------------------------------
    // Listener
    // ---------------------------------------------------------------------------------------------
    private final HeaderFragment.OnHeaderScrollChangedListener mOnHeaderScrollListener = new HeaderFragment.OnHeaderScrollChangedListener() {
        @Override public void onHeaderScrollChanged(float progress, int height, int scroll, int scrollDelta) {
            // Fade out faster by multiplying the progress by a 1.3 factor prior to inverting it
            float alpha = 1.0f - 1.3f * progress;

            // Update header's view alpha to the scroll progress
            getHeaderHeaderView().setAlpha(alpha);

            // Update actionbar title alpha to the inverse of the scroll progress
            if ( mToolbarHelper != null ) {
                mToolbarHelper.updateTitleAlpha(1.0f - alpha);
            }

            ((MainActivity)getActivity()).getPlayerBar().handleScrollEv(scrollDelta, false);
        }
    };


}
