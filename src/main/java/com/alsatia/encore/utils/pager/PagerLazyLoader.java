/*
 * Raises a ViewPager's offscreen page limit step by step, from a configured base toward the
 * adapter's page count minus one, so pages far from the start are built only when needed.
 * Selecting a page further out than the current limit raises the limit to that position. If the
 * config has a positive timeout, a runnable posted on the pager also adds one step per timeout.
 * Both the page listener and the runnable are attached only while there is room to grow, and both
 * are detached once the limit reaches the maximum.
 */
package com.alsatia.encore.utils.pager;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

public class PagerLazyLoader {

    private int mCurrentOffscreenPageLimit;

    private ViewPager mViewPager;

    private PagerAdapter mAdapter;

    LazyLoadConfig mConfig;

    public PagerLazyLoader(ViewPager viewPager, PagerAdapter adapter, LazyLoadConfig config) {
        mViewPager = viewPager;
        mAdapter = adapter;
        mConfig = config;
        // The base limit is always applied, even when it already meets or exceeds the maximum; in
        // that case the constructor attaches no listener and posts no runnable.
        mCurrentOffscreenPageLimit = mConfig.baseOffscreenLimit;
        mViewPager.setOffscreenPageLimit(mCurrentOffscreenPageLimit);

        if (mCurrentOffscreenPageLimit < getMaxOffscreenItems(adapter)) {
            mViewPager.addOnPageChangeListener(mPageChangeListener);

            if (config.isAutoIncrement()) {
                mViewPager.postDelayed(mIncrementLimitRunnable, config.incrementTimeout);
            }
        }
    }

    final Runnable mIncrementLimitRunnable = new Runnable() {
        @Override
        public void run() {
            if (mCurrentOffscreenPageLimit < getMaxOffscreenItems(mAdapter)) {
                mCurrentOffscreenPageLimit += 1;
                updateViewPagerOffscreenLimitHelper(true, mCurrentOffscreenPageLimit);
            }
        }
    };

    final ViewPager.SimpleOnPageChangeListener mPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            onTabChanged(position);
        }
    };

    public void onTabChanged(int position) {
        if (mCurrentOffscreenPageLimit < getMaxOffscreenItems(mAdapter)) {
            // The limit is raised to exactly the selected position. For example, with limit 1,
            // selecting position 3 gives diff 2 and a new limit of 3.
            int diff = position - mCurrentOffscreenPageLimit;
            if (diff > 0) {
                mCurrentOffscreenPageLimit = mCurrentOffscreenPageLimit + diff;
                updateViewPagerOffscreenLimitHelper(false, mCurrentOffscreenPageLimit);
            }
        }
    }

    /**
     * @param limit new offscreen limit candidate, which will be set only if not > the real adapter limit
     */
    private void updateViewPagerOffscreenLimitHelper(boolean isRunnable, int limit) {

        int modLimit = getMaxOffscreenItems(mAdapter);
        // Example: with 5 pages the maximum is 4, so a candidate of 6 is clamped to 4.
        int finalLimit = Math.min(limit, modLimit);
        mViewPager.setOffscreenPageLimit(finalLimit);

        // At the maximum nothing can grow any more, so the listener and any pending step are
        // removed; the runnable is only removed when auto-increment could have posted it.
        if (finalLimit >= modLimit) {
            mViewPager.removeOnPageChangeListener(mPageChangeListener);
            if (mConfig.isAutoIncrement()) {
                mViewPager.removeCallbacks(mIncrementLimitRunnable);
            }
        } else if (isRunnable) {
            // Only the runnable path re-posts itself, which chains one step per timeout; tab
            // changes never post it.
            mViewPager.postDelayed(mIncrementLimitRunnable, mConfig.incrementTimeout);
        }
    }

    private int getMaxOffscreenItems(PagerAdapter adapter) {
        // An empty adapter gives -1, so a base limit of 0 or more never attaches anything.
        return adapter.getCount() - 1;
    }

    public static class LazyLoadConfig {

        public int baseOffscreenLimit;
        public long incrementTimeout;

        /**
         * The timeout stays 0 here, so isAutoIncrement() is false and only page selection grows
         * the limit.
         */
        public LazyLoadConfig(int baseOffscreenLimit) {
            this.baseOffscreenLimit = baseOffscreenLimit;
        }

        public LazyLoadConfig(int baseOffscreenLimit, long incrementTimeout) {
            this.baseOffscreenLimit = baseOffscreenLimit;
            this.incrementTimeout = incrementTimeout;
        }

        public boolean isAutoIncrement() {
            return incrementTimeout > 0;
        }
    }
}
