/*
 * An immutable set of three resource ids (image, title and subtitle) describing one overview page,
 * which OverviewPagerAdapter turns into an OverviewItemFragment.
 */
package com.alsatia.encore.ui.overview_pager;

public class OverviewItemPojo {
    final int mImgResId;
    final int mTitleResId;
    final int mSubtitleResId;

    public OverviewItemPojo(int imgResId, int titleResId, int subtitleResId) {
        this.mImgResId = imgResId;
        this.mTitleResId = titleResId;
        this.mSubtitleResId = subtitleResId;
    }

    public int getImg() {
        return mImgResId;
    }

    public int getTitle() {
        return mTitleResId;
    }

    public int getSubtitle() {
        return mSubtitleResId;
    }
}
