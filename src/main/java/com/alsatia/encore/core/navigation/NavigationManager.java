package com.alsatia.encore.core.navigation;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.alsatia.encore.R;
import com.alsatia.encore.ui.base_ui.EncoreFragment;
import com.alsatia.encore.ui.fragments.DataManagementFragment;
import com.alsatia.encore.ui.fragments.DiscoverFragment;
import com.alsatia.encore.ui.fragments.SearchFragment;
import com.alsatia.encore.ui.fragments.SettingsFragment;
import com.alsatia.encore.ui.fragments.UserActivityFragment;
import com.alsatia.encore.ui.fragments.UserLibraryFragment;
import com.alsatia.encore.ui.fragments.UserProfileFragment;
import com.alsatia.encore.ui.fragments.tickets.TicketsFragment;
import com.alsatia.encore.ui.update_notifications.fragments.UpdatesFragment;
import com.alsatia.encore.utils.FragmentStateKeeper;
import com.alsatia.encore.utils.Logger;
import com.alsatia.encore.utils.ToolbarMenuHelper;

import java.util.ArrayDeque;

import net.simonvt.menudrawer.MenuDrawer;

/**
 * Tracks which content fragment fills R.id.content_container. mFragmentStack mirrors the
 * FragmentManager back stack by tag, and the drawer selection follows the current tag.
 */
public class NavigationManager {

    private static final String TAG = NavigationManager.class.getSimpleName();

    private static final boolean ALWAYS_BACK_TO_ROOT_FRAGMENT = true;
    private static final boolean FEATURE_CONFIRM_EXIT = false;

    private MenuDrawer mMenuDrawer;
    private ToolbarMenuHelper mToolbarMenuHelper;
    private final FragmentStateKeeper mStateKeeper;
    private final FragmentManager mFragmentManager;
    // tags of the fragments added to the back stack
    private final ArrayDeque<String> mFragmentStack;

    /**
     * Null until the first navigation; setContentFragment treats null or empty as "nothing shown
     * yet".
     */
    private String mCurrentFragmentTag;
    private String mRootFragmentTag;

    private boolean mFirstBack = true;

    public NavigationManager(FragmentManager fm, MenuDrawer menuDrawer, ToolbarMenuHelper toolbarMenuHelper,
                             String rootFragmentTag) {
        mFragmentManager = fm;
        mMenuDrawer = menuDrawer;
        mToolbarMenuHelper = toolbarMenuHelper;
        mStateKeeper = FragmentStateKeeper.getInstance();
        mFragmentStack = new ArrayDeque<>();
        mRootFragmentTag = rootFragmentTag;
    }

    public void switchToFragment(String fragmentTag, boolean animated) {
        switchToFragment(fragmentTag, null, animated);
    }

    /**
     * The root tag pops back to its existing instance instead of stacking a second copy. Any other
     * tag is pushed onto the back stack. In both cases the toolbar title is then made fully opaque
     * again.
     */
    public void switchToFragment(String fragmentTag, Bundle extras, boolean animated) {
        if (isRootFragment(fragmentTag)) {
            popBackToContentFragment(fragmentTag);
        } else {
            setContentFragment(fragmentTag, extras, true, animated);
        }
        resetToolbarStyling();
    }

    /**
     * Clears all kept fragment state and the tracked fragment stack
     */
    public void cleanUpState() {
        mStateKeeper.cleanUpAllState();
        mFragmentStack.clear();

    }

    /**
     * Tags must match these literal strings, which getIdForMenuItemSelection also uses. Only
     * UpdatesFragment and UserLibraryFragment (its default tab) receive the extras. The
     * RuntimeException for an unknown tag is not caught by setContentFragment, which only handles
     * IllegalStateException.
     */
    private Fragment createNewFragmentInstance(String tag, @Nullable Bundle extras) {
        EncoreFragment fragment;
        switch (tag) {
            case "DiscoverFragment":
                fragment = DiscoverFragment.newInstance();
                break;
            case "UserActivityFragment":
                fragment = UserActivityFragment.newInstance();
                break;
            case "UserLibraryFragment":
                fragment = UserLibraryFragment.newInstance();
                fragment.setArguments(extras);
                break;
            case "SearchFragment":
                fragment = SearchFragment.newInstance();
                break;
            case "TicketsFragment":
                fragment = TicketsFragment.newInstance();
                break;
            case "UserProfileFragment":
                fragment = UserProfileFragment.newInstance();
                break;
            case "SettingsFragment":
                fragment = SettingsFragment.newInstance();
                break;
            case "DataManagementFragment":
                fragment = DataManagementFragment.newInstance();
                break;
            case "UpdatesFragment":
                fragment = UpdatesFragment.newInstance(extras);
                break;
            default:
                // unknown fragment == fatal error
                throw new RuntimeException("createNewInstance: unknown tag -> " + tag);
        }
        return fragment;
    }

    private void doFragmentTransition(Fragment fragment, boolean addToBackStack, String tag,
                                      boolean fadeInNewFragment) {
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        // The arguments are enter, exit, popEnter and popExit. Passing 0 skips the forward
        // animation, but popping back always fades.
        ft.setCustomAnimations(fadeInNewFragment ? R.anim.fade_in_transition : 0,
                fadeInNewFragment ? R.anim.fade_out_transition : 0,
                R.anim.fade_in_transition, R.anim.fade_out_transition);
        ft.replace(R.id.content_container, fragment, tag);
        if (addToBackStack) {
            // Both stacks are pushed together so their sizes stay aligned. The back handler relies
            // on this when it checks both counts.
            ft.addToBackStack(tag);
        }
        // Throws IllegalStateException after onSaveInstanceState; setContentFragment swallows it.
        ft.commit();
        if (addToBackStack) {
            mFragmentStack.addLast(tag);
        }
    }

    private int getIdForMenuItemSelection(String fragmentTag) {
        // -1 means no drawer item is selected. Unknown tags also end up here, after logging a
        // warning.
        int result = -1; // no menuItem selected
        switch (fragmentTag) {
            case "DiscoverFragment": {
                result = R.id.drawer_discover;
                break;
            }
            case "UserActivityFragment": {
                result = R.id.drawer_activity;
                break;
            }
            case "UserLibraryFragment": {
                result = R.id.drawer_library;
                break;
            }
            case "SearchFragment": {
                result = R.id.drawer_search;
                break;
            }
            case "TicketsFragment": {
                result = R.id.drawer_tickets;
                break;
            }
            case "SettingsFragment": {
                result = R.id.drawer_settings;
                break;
            }
            case "UserProfileFragment":
            case "UpdatesFragment":
                // profile/updates: we select nothing on menu
                break;
            default:
                Logger.w(TAG, "getIdForMenuItemSelection: missing selection ID for fragment " + fragmentTag);
        }
        return result;
    }

    private boolean isRootFragment(String tag) {
        return tag != null && tag.equals(mRootFragmentTag);
    }

    /**
     * Back press order: close the drawer if it is open or opening. With two or more back stack
     * entries, jump straight to the root. With one or none, replace the current screen with the
     * root. On the root itself, finish the activity.
     */
    public void onBaseActivityBackPressed(Activity baseActivity) {
        final int drawerState = mMenuDrawer.getDrawerState();
        // 8: drawer open, 4: drawer opening
        if (drawerState == 8 || drawerState == 4) {
            mMenuDrawer.closeMenu();
        } else {
            if (mFragmentManager.getBackStackEntryCount() > 1 && mFragmentStack.size() > 1) {
                // back to root CONTENT fragment
                mFirstBack = true;
                popBackToContentFragment(mRootFragmentTag);
                resetToolbarStyling();
                Logger.d(TAG, "Backed to: " + mCurrentFragmentTag);
            } else {
                if (!isRootFragment(mCurrentFragmentTag)) {
                    // not on the root fragment: go back to it
                    if (mFragmentManager.getBackStackEntryCount() > 0 && mFragmentStack.size() > 0) {
                        mFragmentStack.removeLast();
                        mFragmentManager.popBackStack();
                    }
                    setContentFragment(mRootFragmentTag, null, true);
                } else {
                    Logger.d(TAG, "Back: no more frags to back to..exiting app");
                    // Clears the shared FragmentStateKeeper state and the tracked stack before
                    // finishing.
                    cleanUpState();
                    baseActivity.finish();
                }
            }
        }
    }


    /**
     * Sets the layout's content fragment to the provided one.
     *
     * @param fragmentTag: a unique tag for the fragment, used to find a loaded instance or to tag a new one.
     * @param addToBackStack: should the replaced fragment be added to the backsTack?
     * @throws IllegalStateException
     */
    private void setContentFragment(String fragmentTag, Bundle extras, boolean addToBackStack)
            throws IllegalStateException {
        setContentFragment(fragmentTag, extras, addToBackStack, false);
    }

    /**
     * Sets the layout's content fragment to the provided one.
     *
     * @param fragmentTag: a unique tag for the fragment, used to find a loaded instance or to tag a new one.
     * @param addToBackStack: should the replaced fragment be added to the backsTack?
     * @param fadeIn: should we use the fade in transition to show the new fragment?
     * @throws IllegalStateException
     */
    private boolean setContentFragment(String fragmentTag, Bundle extras, boolean addToBackStack, boolean fadeIn)
            throws IllegalStateException {
        boolean result = false;
        try {
            // Navigating to the screen already shown is a no-op that returns false, so no
            // duplicate back stack entry is made.
            if (!TextUtils.isEmpty(mCurrentFragmentTag) && mCurrentFragmentTag.equals(fragmentTag)) {
                // same screen: ignore this navigation
                Logger.d(TAG, "Attempted to navigate to already current screen..ignored");
            } else {
                // check if fragment still exists
                Fragment fragment = extras != null ? null : mFragmentManager.findFragmentByTag(fragmentTag);
                if (fragment != null) {
                    Logger.d(TAG, fragmentTag + " is still loaded..restoring it");
                    doFragmentTransition(fragment, addToBackStack, fragmentTag, fadeIn);
                } else {
                    // doesn't exist: create and commit
                    Logger.d(TAG, "Navigating to new fragment: " + fragmentTag);
                    fragment = createNewFragmentInstance(fragmentTag, extras);
                    assert fragment != null;
                    doFragmentTransition(fragment, addToBackStack, fragmentTag, fadeIn);
                }
                // Current tag and drawer selection change only after the commit returns. If the
                // commit throws, both keep their old values.
                mCurrentFragmentTag = fragmentTag;
                mToolbarMenuHelper.updateSelectedItem(getIdForMenuItemSelection(mCurrentFragmentTag));
                result = true;
            }
        } catch (IllegalStateException ex) {
            // The navigation is dropped and false is returned, with no retry.
            Logger.w(TAG, "Fragment transaction attempted after onSaveInstanceState(): ignored");
        }
        return result;
    }

    /**
     * popBackStack(tag, 0) pops the entries above the one named tag and keeps that one on top,
     * because flag 0 is not inclusive. The tracked stack is then reset to hold only that tag.
     */
    private void popBackToContentFragment(String tag) throws IllegalStateException {
        // restore last unpopped content fragment
        Fragment targetFragment = mFragmentManager.findFragmentByTag(tag);
        if (targetFragment != null) {
            mFragmentManager.popBackStack(tag, 0);
            mCurrentFragmentTag = tag;
            mFragmentStack.clear();
            mFragmentStack.add(mCurrentFragmentTag);
            mToolbarMenuHelper.updateSelectedItem(getIdForMenuItemSelection(mCurrentFragmentTag));
        } else {
            // if fragment is no longer loaded: just create and commit
            setContentFragment(tag, null, true);
        }
    }

    private void resetToolbarStyling() {
        mToolbarMenuHelper.updateTitleAlpha(1.0f);
    }

    public String getCurrentFragmentTag() {
        return mCurrentFragmentTag;
    }
}
