package com.alsatia.encore.utils;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Rates the device by the year its hardware would have been high end ("year class") and turns
 * costly features (header animations, fades, extra pages kept in memory) on only where it copes.
 */
public class FeatureUtils {
    public static final String TAG = FeatureUtils.class.getSimpleName();

    /** Year class before {@link #init(Context)} has run, which turns every optional feature off. */
    public static final int YEAR_CLASS_UNKNOWN = -1;

    /** Year class from which feature level 0 is enabled; each further year adds a level. */
    private static final int BASE_YEAR = 2010;

    private static final long MB = 1024L * 1024L;

    private static volatile int sYearClass = YEAR_CLASS_UNKNOWN;

    /** Measures the device; may be slow, so it runs off the main thread. */
    public static void init(Context context) {
        long totalMem = 0;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(memInfo);
            totalMem = memInfo.totalMem;
        }
        int cores = Runtime.getRuntime().availableProcessors();

        int coresYear = cores <= 1 ? 2008 : (cores <= 3 ? 2011 : (cores <= 4 ? 2012 : 2014));
        int yearClass = coresYear;
        // Unknown memory leaves the cores as the only measure.
        if (totalMem > 0) {
            int memYear = totalMem <= 768 * MB ? 2011
                    : totalMem <= 1024 * MB ? 2012
                    : totalMem <= 1536 * MB ? 2013
                    : totalMem <= 2048 * MB ? 2014 : 2015;
            yearClass = Math.min(coresYear, memYear);
        }
        sYearClass = yearClass;
        Logger.d(TAG, "year class " + yearClass + " (cores " + cores + ", mem " + (totalMem / MB) + "MB)");
    }

    public static int getYearClass() {
        return sYearClass;
    }

    /**
     * @param featureLevel how demanding the feature is: level n needs a device of year class
     *                     {@link #BASE_YEAR} + n or later
     */
    public static boolean enableFeatureOnDevice(int featureLevel) {
        return sYearClass != YEAR_CLASS_UNKNOWN && sYearClass >= BASE_YEAR + featureLevel;
    }
}
