package com.alsatia.encore.utils;

import android.support.v4.app.Fragment;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the saved state of content fragments by tag, shared by every NavigationManager, so a
 * screen comes back as it was left; it is dropped on sign-out and when navigation resets.
 */
public class FragmentStateKeeper {
    public static final String TAG = FragmentStateKeeper.class.getSimpleName();

    private static FragmentStateKeeper sInstance;

    private final Map<String, Fragment.SavedState> mSavedStates = new HashMap<>();

    private FragmentStateKeeper() {
    }

    public static synchronized FragmentStateKeeper getInstance() {
        if (sInstance == null) {
            sInstance = new FragmentStateKeeper();
        }
        return sInstance;
    }

    public synchronized void cleanUpAllState() {
        Logger.d(TAG, "cleanUpAllState: dropping " + mSavedStates.size() + " kept states");
        mSavedStates.clear();
    }
}
