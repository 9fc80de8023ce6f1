/*
 * Caches two device facts once per process in a lazily created singleton: whether Android flags
 * the device as low on RAM, and the status bar height in pixels, read from the platform's own
 * dimension resource. Screen width and height are not cached, so each call reads the current
 * display metrics, and the height can have the cached status bar height taken off. init must run
 * before get(); get(Context) creates the instance on first use.
 */
package com.alsatia.encore.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.support.v4.util.Pair;
import android.util.DisplayMetrics;

/**
 * Screen and memory facts about the device. {@link #init(Context)} must run before {@link #get()};
 * {@link #get(Context)} initialises on demand.
 */
public class DeviceInfo {
    public static final String TAG = DeviceInfo.class.getSimpleName();

    private static DeviceInfo sInstance;

    private final Context mContext;
    private final boolean mIsLowRamDevice;
    private final int mStatusBarHeight;

    private DeviceInfo(Context context) {
        // The application context is kept when there is one, so the process-wide instance does not
        // hold on to an activity; the fallback covers a context whose getApplicationContext
        // returns null.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // isLowRamDevice exists from API 19, so older devices and a missing service both count as
        // not low on RAM.
        mIsLowRamDevice = Build.VERSION.SDK_INT >= 19 && am != null && am.isLowRamDevice();
        Resources res = mContext.getResources();
        // getIdentifier returns 0 when the platform has no such dimen, which leaves the height at
        // 0, so excluding the status bar then changes nothing.
        int resId = res.getIdentifier("status_bar_height", "dimen", "android");
        mStatusBarHeight = resId > 0 ? res.getDimensionPixelSize(resId) : 0;
        Logger.d(TAG, "screen " + getScreenWidth() + "x" + getScreenHeight(false) + ", low ram: " + mIsLowRamDevice);
    }

    /**
     * Only the first call's context is used and later calls do nothing; synchronized keeps two
     * threads from building two instances.
     */
    public static synchronized void init(Context context) {
        if (sInstance == null) {
            sInstance = new DeviceInfo(context);
        }
    }

    public static DeviceInfo get() {
        if (sInstance == null) {
            throw new IllegalStateException("DeviceInfo.init() must be called first");
        }
        return sInstance;
    }

    public static DeviceInfo get(Context context) {
        init(context);
        return sInstance;
    }

    /** Current metrics, so they follow orientation changes. */
    public DisplayMetrics getDisplayMetrics() {
        return mContext.getResources().getDisplayMetrics();
    }

    public int getScreenWidth() {
        return getDisplayMetrics().widthPixels;
    }

    /**
     * @param excludeStatusBar whether to leave out the status bar's height (the space left to the app)
     */
    public int getScreenHeight(boolean excludeStatusBar) {
        int height = getDisplayMetrics().heightPixels;
        // Example: heightPixels 1920 with a 72px status bar gives 1848 when excluded and 1920
        // otherwise.
        return excludeStatusBar ? height - mStatusBarHeight : height;
    }

    public Pair<Integer, Integer> getScreenWidthHeight(boolean excludeStatusBar) {
        return new Pair<>(getScreenWidth(), getScreenHeight(excludeStatusBar));
    }

    public int getStatusBarHeight() {
        return mStatusBarHeight;
    }

    public boolean isLowRamDevice() {
        return mIsLowRamDevice;
    }
}
