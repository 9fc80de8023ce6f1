package com.alsatia.encore.utils;

import android.os.Build;

import com.alsatia.android.encoreui.views.EncorePlaceholderView;
import com.alsatia.encore.R;
import com.alsatia.encore.ui.views.header2actionbar.HeaderFragment;

/**
 * Manage position of the Encore Placeholderview
 *
 * Calculate placeholderview position for fragement inflated within a header
 * by header config and bind position to the header scroll.
 */
public class PhPositionHelper {

    /**
     * A null header fragment is allowed; the placeholder is then sized but never moves with
     * scrolling.
     */
    private HeaderFragment mHeaderFragment;
    private EncorePlaceholderView mPlaceholderView;

    /***
     * @param headerFragment - may be null; the placeholder is then not bound to any header scroll.
     */
    public PhPositionHelper(HeaderFragment headerFragment, EncorePlaceholderView phView) {
        mHeaderFragment = headerFragment;
        mPlaceholderView = phView;
    }

	/***
	 * Sizes the placeholder to the screen height left below the header (never below its minimum height)
	 * and binds its position to the header scroll.
	 */
	public void bindWithHeader(int headerHeightPx) {

        int phMinHeight;

        // getMinimumHeight only exists from API 16. Older devices read the same minimum from the
        // dimension resource.
        if (Build.VERSION.SDK_INT >= 16) {
            phMinHeight = mPlaceholderView.getMinimumHeight();
        } else {
            phMinHeight = mPlaceholderView.getResources().getDimensionPixelSize(R.dimen.placeholder_view_min_height);
        }

        // For example, a 1920px screen with a 600px header gives 1320px.
        int idealSize = DeviceInfo.get().getScreenHeight(true) - headerHeightPx;

        // The view must already have layout parameters. If the header is 1800px and the minimum is
        // 300px, the ideal size is 120px and the height becomes 300px.
        mPlaceholderView.getLayoutParams().height = Math.max(idealSize, phMinHeight);

        // This records how far the placeholder overflows the screen, which is 180px in the example
        // above. Scrolling must first absorb this amount before the view moves.
        if(idealSize < phMinHeight)
            mPhViewHeightDiff = phMinHeight - idealSize;
        else
            mPhViewHeightDiff = 0;

        if (mHeaderFragment != null) {
            mHeaderFragment.registerHeaderScrollListener(mPhViewHeaderScrollChanged);
        }
	}

    private int mPhViewHeightDiff = 0;
    //move to the center of the remaining screen area.
    final HeaderFragment.OnHeaderScrollChangedListener mPhViewHeaderScrollChanged = new HeaderFragment.OnHeaderScrollChangedListener() {
        @Override
        public void onHeaderScrollChanged(float relativeScroll, int height, int scroll, int scrollDelta) {
            // The view moves by half the scroll beyond the overflow. With an overflow of 180, a
            // scroll of 380 gives 100. The division is integer, so 381 also gives 100.
            mPlaceholderView.setTranslationY(Math.max(0, scroll - mPhViewHeightDiff)/2);
        }
    };
}
