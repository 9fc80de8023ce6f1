package com.alsatia.encore.storage.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.alsatia.encore.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton over the user's own SharedPreferences (settings, qualities, sort choices): each user
 * has a file of their own, and a signed-out app uses a shared one. Registered listeners follow the
 * switch from one user's file to another's.
 */
public class UserPrefsWrapper {

    private static final String TAG = UserPrefsWrapper.class.getSimpleName();

    private static final String PREFS_NAME_PREFIX = "user_prefs_";
    private static final String PREFS_NAME_NO_USER = PREFS_NAME_PREFIX + "none";

    private static UserPrefsWrapper sInstance = null;

    private final Context mContext;
    private SharedPreferences mPrefs;
    @Nullable
    private String mCurrentUserId;
    /**
     * Kept here too: SharedPreferences holds its listeners weakly, and they must be moved when
     * the user changes.
     */
    private final List<SharedPreferences.OnSharedPreferenceChangeListener> mListeners = new ArrayList<>();

    private UserPrefsWrapper(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mPrefs = mContext.getSharedPreferences(PREFS_NAME_NO_USER, Context.MODE_PRIVATE);
    }

    /** Only the first call creates the instance; later calls ignore their context. */
    public static synchronized UserPrefsWrapper getInstance(@NonNull Context context) {
        if (sInstance == null) {
            sInstance = new UserPrefsWrapper(context);
        }
        return sInstance;
    }

    /**
     * Reads and writes go to the given user's preferences from now on (null: no user).
     */
    public synchronized void switchToUserPreferences(@Nullable String userId) {
        String name = userId != null ? PREFS_NAME_PREFIX + userId : PREFS_NAME_NO_USER;
        Logger.d(TAG, "switchToUserPreferences: " + name);
        SharedPreferences newPrefs = mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
        if (newPrefs != mPrefs) {
            for (SharedPreferences.OnSharedPreferenceChangeListener listener : mListeners) {
                mPrefs.unregisterOnSharedPreferenceChangeListener(listener);
                newPrefs.registerOnSharedPreferenceChangeListener(listener);
            }
            mPrefs = newPrefs;
        }
        mCurrentUserId = userId;
    }

    @Nullable
    public synchronized String getCurrentUserId() {
        return mCurrentUserId;
    }

    public synchronized boolean getBoolean(String key, boolean defValue) {
        return mPrefs.getBoolean(key, defValue);
    }

    public synchronized String getString(String key, String defValue) {
        return mPrefs.getString(key, defValue);
    }

    public synchronized int getInt(String key, int defValue) {
        return mPrefs.getInt(key, defValue);
    }

    /** @param commit true writes to disk before returning, false writes in the background */
    public synchronized void putBoolean(String key, boolean value, boolean commit) {
        save(mPrefs.edit().putBoolean(key, value), commit);
    }

    public synchronized void putString(String key, String value, boolean commit) {
        save(mPrefs.edit().putString(key, value), commit);
    }

    public synchronized void putInt(String key, int value, boolean commit) {
        save(mPrefs.edit().putInt(key, value), commit);
    }

    public synchronized void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
            mPrefs.registerOnSharedPreferenceChangeListener(listener);
        }
    }

    public synchronized void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        mListeners.remove(listener);
        mPrefs.unregisterOnSharedPreferenceChangeListener(listener);
    }

    private static void save(SharedPreferences.Editor editor, boolean commit) {
        if (commit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }
}
