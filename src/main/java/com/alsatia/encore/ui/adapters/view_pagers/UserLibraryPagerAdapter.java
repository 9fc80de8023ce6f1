/*
 * Provides the four library tabs (songs, albums, artists, playlists) to a ViewPager, each with a
 * title, an icon selector and a LibraryContentFragment. The position constants index the titles
 * array and every switch, so adding a tab means updating NUM_TABS, initTitles, getItem and
 * getPageIconResId together. instantiateItem and destroyItem maintain a static map of live tab
 * fragments that getContentFragment reads. The map is typed as LibraryContentFragment, so callers
 * get the shared base type without casting.
 */
package com.alsatia.encore.ui.adapters.view_pagers;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.alsatia.encore.R;
import com.alsatia.encore.ui.fragments.AlbumsFragment;
import com.alsatia.encore.ui.fragments.ArtistsFragment;
import com.alsatia.encore.ui.fragments.PlaylistsFragment;
import com.alsatia.encore.ui.fragments.SongsFragment;
import com.alsatia.encore.ui.fragments.abstracts.LibraryContentFragment;
import com.alsatia.encore.ui.views.PagerSlidingTabStrip;

import java.lang.ref.WeakReference;

public class UserLibraryPagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.IconTabProvider {

    private final String TAG = UserLibraryPagerAdapter.class.getSimpleName();
    public static final int NUM_TABS = 4;
    public static final int SONGS_FRAGMENT_POSITION = 0;
    public static final int ALBUMS_FRAGMENT_POSITION  = 1;
    public static final int ARTISTS_FRAGMENT_POSITION = 2;
    public static final int PLAYLISTS_FRAGMENT_POSITION = 3;

    /**
     * Static, so every instance of this adapter shares one map. Whichever adapter instantiates a
     * position last owns that entry, and any instance's destroyItem clears it.
     */
    private static final SparseArray<WeakReference<LibraryContentFragment>> sActiveFragments = new SparseArray<>(NUM_TABS);

    private final String[] mTitles = new String[NUM_TABS];

    public UserLibraryPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        initTitles(context);
    }

    /**
     * Array indices must follow the SONGS, ALBUMS, ARTISTS and PLAYLISTS position constants.
     */
    private void initTitles(Context context) {
        mTitles[0] = context.getString(R.string.common_android_header_songs);
        mTitles[1] = context.getString(R.string.common_android_header_albums);
        mTitles[2] = context.getString(R.string.common_android_header_artists);
        mTitles[3] = context.getString(R.string.common_android_header_playlists);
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
     * Reached only when the FragmentManager holds no fragment for the position; each call builds a
     * new tab fragment with no arguments.
     */
    @Override
    public Fragment getItem(int position) {

        final LibraryContentFragment ret;

        switch (position) {
            case SONGS_FRAGMENT_POSITION:
                ret = SongsFragment.newInstance();
                break;
            case ALBUMS_FRAGMENT_POSITION:
                ret = AlbumsFragment.newInstance();
                break;
            case ARTISTS_FRAGMENT_POSITION:
                ret = ArtistsFragment.newInstance();
                break;
            case PLAYLISTS_FRAGMENT_POSITION:
                ret = PlaylistsFragment.newInstance();
                break;
            // Any position outside 0 to 3 throws rather than handing the pager a null fragment.
            default:
                throw new IllegalArgumentException("Unexpected page for user library (forgot to update getItem?)");
        }

        return ret;
    }

    @Override
    public int getPageIconResId(int position) {

        int ret;

        switch (position) {
            case SONGS_FRAGMENT_POSITION:
                ret = R.drawable.selector_tab_songs;
                break;
            case ALBUMS_FRAGMENT_POSITION:
                ret = R.drawable.selector_tab_albums;
                break;
            case ARTISTS_FRAGMENT_POSITION:
                ret = R.drawable.selector_tab_artists;
                break;
            case PLAYLISTS_FRAGMENT_POSITION:
                ret = R.drawable.selector_tab_playlists;
                break;
            default:
                throw new IllegalArgumentException("Unexpected page for user library (forgot to update getPageIconResId?)");
        }

        return ret;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The cast relies on every tab fragment being a LibraryContentFragment, which holds for
        // all four getItem cases. The returned instance may be one the FragmentManager restored
        // rather than a new one.
        LibraryContentFragment fragment = (LibraryContentFragment) super.instantiateItem(container, position);
        sActiveFragments.put(position, new WeakReference<>(fragment));
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        sActiveFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * Null when the tab is not instantiated, was destroyed, or its fragment was collected.
     */
    public LibraryContentFragment getContentFragment(int position) {
        WeakReference<LibraryContentFragment> reference = sActiveFragments.get(position);
        return (reference != null) ? reference.get(): null;
    }
}
