package com.alsatia.encore.utils;

import android.content.Context;
import android.util.Log;

import com.alsatia.encore.BuildConfig;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Crash reporting entry point: breadcrumbs, non-fatal exceptions and session values. Reports go
 * to the log (tag "FabricHelper"); non-fatals carry the session values stored so far.
 */
public class FabricHelper {
    public static final String TAG = FabricHelper.class.getSimpleName();

    private static final Map<String, String> sSessionStrings = new LinkedHashMap<>();

    /**
     * An exception made only to be reported (it is never thrown), so a report carries a stack
     * trace pointing at the place where the problem was noticed.
     */
    public static class LogException extends Exception {
        public LogException() {
            super();
        }

        public LogException(String detailMessage) {
            super(detailMessage);
        }
    }

    public static void init(Context context) {
        storeSessionString("build", BuildConfig.BUILD_TYPE + "/" + BuildConfig.FLAVOR);
        log("init: " + context.getPackageName() + " " + BuildConfig.VERSION_NAME + " (" + BuildConfig.VERSION_CODE + ")");
    }

    /** Breadcrumb kept in the crash log. */
    public static void log(String msg) {
        Logger.i(TAG, msg);
    }

    public static void logException(Throwable throwable) {
        logException(throwable, null);
    }

    public static void logException(Throwable throwable, String msg) {
        String sessionInfo;
        synchronized (sSessionStrings) {
            sessionInfo = sSessionStrings.toString();
        }
        Log.w(TAG, "Non-fatal" + (msg != null ? ": " + msg : "") + "; session: " + sessionInfo, throwable);
    }

    /** Value attached to every later report of this session. */
    public static void storeSessionString(String key, String value) {
        synchronized (sSessionStrings) {
            sSessionStrings.put(key, value);
        }
    }
}
