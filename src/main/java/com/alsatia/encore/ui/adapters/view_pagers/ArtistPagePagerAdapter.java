/*
 * Supplies the three artist-page tabs (overview, videos, photos) to a ViewPager, with a title and
 * an icon selector per tab. The position constants key every switch, the titles array and the
 * fragment map, so they must stay in step with NUM_TABS. Each tab fragment is built from the
 * artist id and pojo given to the constructor. instantiateItem and destroyItem keep a per-position
 * record of live fragments, which getContentFragment reads.
 */
package com.alsatia.encore.ui.adapters.view_pagers;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.alsatia.android.sdk.rest.pojo.ArtistPojo;
import com.alsatia.encore.R;
import com.alsatia.encore.ui.fragments.artist_page.tabs.ArtistOverviewTabFragment;
import com.alsatia.encore.ui.fragments.artist_page.tabs.ArtistPageContentFragment;
import com.alsatia.encore.ui.fragments.artist_page.tabs.ArtistPhotosTabFragment;
import com.alsatia.encore.ui.fragments.artist_page.tabs.ArtistVideosTabFragment;
import com.alsatia.encore.ui.views.PagerSlidingTabStrip;

import java.lang.ref.WeakReference;

public class ArtistPagePagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.IconTabProvider {

    public static final int NUM_TABS = 3;
    public static final int OVERVIEW_FRAGMENT_POSITION = 0;
    public static final int VIDEOS_FRAGMENT_POSITION  = 1;
    public static final int PHOTOS_FRAGMENT_POSITION = 2;

    /**
     * This map belongs to this adapter instance, so each artist page tracks only its own
     * fragments. Weak references leave fragment lifetime to the FragmentManager.
     */
    private final SparseArray<WeakReference<Fragment>> mActiveFragments = new SparseArray<>(NUM_TABS);

    /**
     * Indexed by tab position; its length is what getCount reports, so the pager shows exactly
     * NUM_TABS pages.
     */
    private final String[] mTitles = new String[NUM_TABS];
    private ArtistPojo mArtist;
    private String mArtistId;

    public ArtistPagePagerAdapter(Context context, String artistId, ArtistPojo artist, FragmentManager fm) {
        super(fm);
        mArtist = artist;
        mArtistId = artistId;
        initTitles(context);
    }

    /**
     * Array indices here must match the OVERVIEW, VIDEOS and PHOTOS position constants, or titles
     * and fragments drift apart.
     */
    private void initTitles(Context context) {
        mTitles[0] = context.getString(R.string.common_common_overview);
        mTitles[1] = context.getString(R.string.common_common_videos);
        mTitles[2] = context.getString(R.string.common_common_photos);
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
     * FragmentPagerAdapter calls this only when the FragmentManager does not already hold a
     * fragment for the position, so each run creates a new tab fragment.
     */
    @Override
    public Fragment getItem(int position) {
        final ArtistPageContentFragment ret;

        switch (position) {
            case OVERVIEW_FRAGMENT_POSITION:
                ret = ArtistOverviewTabFragment.newInstance(mArtistId, mArtist);
                break;
            case VIDEOS_FRAGMENT_POSITION:
                ret = ArtistVideosTabFragment.newInstance(mArtistId, mArtist);
                break;
            case PHOTOS_FRAGMENT_POSITION:
                ret = ArtistPhotosTabFragment.newInstance(mArtistId, mArtist);
                break;
            // Positions outside 0 to 2 fail fast instead of returning null to the pager.
            default:
                throw new IllegalArgumentException("Unexpected tab for artist page (forgot to update getItem?)");
        }

        return ret;
    }

    @Override
    public int getPageIconResId(int position) {
        int ret;

        switch (position) {
            case OVERVIEW_FRAGMENT_POSITION:
                ret = R.drawable.selector_tab_artist_overview;
                break;
            case VIDEOS_FRAGMENT_POSITION:
                ret = R.drawable.selector_tab_artist_videos;
                break;
            case PHOTOS_FRAGMENT_POSITION:
                ret = R.drawable.selector_tab_artist_photos;
                break;
            default:
                throw new IllegalArgumentException("Unexpected tab for artist page (forgot to update getPageIconResId?)");
        }

        return ret;
    }

    /**
     * super may return an existing fragment restored by the FragmentManager, so the map records
     * whichever instance is actually shown.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        mActiveFragments.put(position, new WeakReference<>(fragment));
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Dropped before super detaches the fragment, so lookups stop returning it.
        mActiveFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * Returns null when the tab was never instantiated, has been destroyed, or its fragment was
     * garbage collected.
     */
    public Fragment getContentFragment(int position) {
        WeakReference<Fragment> reference = mActiveFragments.get(position);
        return (reference != null) ? reference.get() : null;
    }
}
