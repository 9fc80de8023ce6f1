/*
 * Supplies the overview pages for one overview type to a ViewPager. The constructor builds a fixed
 * list of OverviewItemPojo entries for the type, getCount reports its size, and getItem makes a
 * fresh OverviewItemFragment from the entry at a position. FragmentStatePagerAdapter calls getItem
 * whenever it needs a page fragment.
 */
package com.alsatia.encore.ui.overview_pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.alsatia.encore.R;

import java.util.ArrayList;
import java.util.List;

public class OverviewPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Built once in the constructor and never changed, so the page count stays fixed for the
     * adapter's lifetime.
     */
    List<OverviewItemPojo> mData;

    public OverviewPagerAdapter(FragmentManager fm, @OverviewPagerActivity.PopupPagerType int type) {
        super(fm);

        mData = getPages(type);
    }

    /**
     * Account creation yields 3 pages and premium fans 4. Any other type yields an empty list, so
     * getCount is 0 and no pages are shown.
     */
    private List<OverviewItemPojo> getPages(@OverviewPagerActivity.PopupPagerType int type) {
        List<OverviewItemPojo> result = new ArrayList<>();

        switch (type) {
            case OverviewPagerActivity.TYPE_CREATE_ACCOUNT:
                result.add(new OverviewItemPojo(R.drawable.ic_signup_1, R.string.fans_overview_overview_createAccount_title_1, R.string.fans_overview_overview_createAccount_subtitle_1));
                result.add(new OverviewItemPojo(R.drawable.ic_signup_2, R.string.fans_overview_overview_createAccount_title_2, R.string.fans_overview_overview_createAccount_subtitle_2));
                result.add(new OverviewItemPojo(R.drawable.ic_signup_3, R.string.fans_overview_overview_createAccount_title_3, R.string.fans_overview_overview_createAccount_subtitle_3));

                break;

            case OverviewPagerActivity.TYPE_PREMIUM_FANS:
                result.add(new OverviewItemPojo(R.drawable.ic_premium_1, R.string.fans_overview_overview_premiumFan_title_1, R.string.fans_overview_overview_premiumFan_subtitle_1));
                result.add(new OverviewItemPojo(R.drawable.ic_premium_2, R.string.fans_overview_overview_premiumFan_title_2, R.string.fans_overview_overview_premiumFan_subtitle_2));
                result.add(new OverviewItemPojo(R.drawable.ic_premium_3, R.string.fans_overview_overview_premiumFan_title_3, R.string.fans_overview_overview_premiumFan_subtitle_3));
                result.add(new OverviewItemPojo(R.drawable.ic_premium_4, R.string.fans_overview_overview_premiumFan_title_4, R.string.fans_overview_overview_premiumFan_subtitle_4));

                break;
        }


        return result;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    /**
     * Called by the state adapter for each page it creates. It passes the entry's ids through
     * newInstance so the fragment can be rebuilt from its arguments.
     */
    @Override
    public Fragment getItem(int position) {
        OverviewItemPojo data = mData.get(position);
        return OverviewItemFragment.newInstance(data.getImg(), data.getTitle(), data.getSubtitle());
    }
}
