/*
 * Feeds a two-page ViewPager with upcoming and past ticket lists, each a TicketsListFragment
 * created with a list type and its own position. Live fragments are tracked per position in a
 * static map, which instantiateItem fills, destroyItem clears and getContentFragment reads.
 */
package com.alsatia.encore.ui.adapters.view_pagers;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.alsatia.encore.R;
import com.alsatia.encore.ui.fragments.tickets.TicketsListFragment;

import java.lang.ref.WeakReference;

public class TicketsPagerAdapter extends FragmentPagerAdapter {

    private final String TAG = TicketsPagerAdapter.class.getSimpleName();
    public static final int NUM_TABS = 2;

    /**
     * Static, so it is shared by every instance of this adapter; a newer adapter's instantiateItem
     * replaces the entry held for the same position.
     */
    private static final SparseArray<WeakReference<Fragment>> sActiveFragments = new SparseArray<>(NUM_TABS);

    private final String[] mTitles = new String[NUM_TABS];

    public TicketsPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        initTitles(context);
    }

    private void initTitles(Context context) {
        // Index 0 is the upcoming tab and 1 the archive, matching the cases in getItem.
        mTitles[0] = context.getString(R.string.fans_tickets_upcoming);
        mTitles[1] = context.getString(R.string.fans_tickets_archive);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles[position];
    }

    @Override
    public int getCount() {
        return mTitles.length;
    }

    /**
     * Called only for positions that have no fragment in the FragmentManager yet. The position is
     * forwarded to newInstance along with the list type.
     */
    @Override
    public Fragment getItem(int position) {

        final TicketsListFragment ret;

        switch (position) {
            case 0:
                ret = TicketsListFragment.newInstance(
                        TicketsListFragment.TYPE_UPCOMING_TICKETS,
                        position
                );
                break;
            case 1:
                ret = TicketsListFragment.newInstance(
                        TicketsListFragment.TYPE_PAST_TICKETS,
                        position
                );
                break;
            default:
                throw new IllegalArgumentException("Unexpected page for tickets pager (forgot to update getItem?)");
        }

        return ret;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        sActiveFragments.put(position, new WeakReference<>(fragment));
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        sActiveFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * Null when the page is not currently instantiated or its fragment has been collected.
     */
    public Fragment getContentFragment(int position) {
        WeakReference<Fragment> reference = sActiveFragments.get(position);
        return (reference != null) ? reference.get() : null;
    }
}
