/*
 * Wraps android.util.Log with one process-wide switch per level, kept in static fields that every
 * logging call reads at call time. setLoggerLevel clears all switches and then turns on the chosen
 * level and each level listed after it, while the individual setters flip a single level. Each
 * level offers six overloads: default tag, explicit tag, or a tag taken from a class, each with or
 * without a force flag that bypasses the switch. Class-based tags come from getClassSimpleName,
 * which climbs past nameless classes.
 */
package com.alsatia.android.sdk.utils;

import android.util.Log;

public class LoggerSdk {
    /**
     * Tag used when no class in the superclass chain yields a non-empty simple name.
     */
    private static final String FAILED_TO_RETRIEVE_CLASS_SIMPLE_NAME = "UnknownClass";

    /**
     * All six switches start enabled, so every level logs until setLoggerLevel or a setter changes
     * them; being static, they are shared by all callers.
     */
    private static boolean LOGGING_ENABLED_VERBOSE = true;
    private static boolean LOGGING_ENABLED_DEBUG = true;
    private static boolean LOGGING_ENABLED_INFO = true;
    private static boolean LOGGING_ENABLED_WARN = true;
    private static boolean LOGGING_ENABLED_ERROR = true;
    private static boolean LOGGING_ENABLED_WTF = true;

    /**
     * Default tag, initially "LoggerSdk", read on each call of the overloads that take no tag or
     * class, so a change affects later calls only.
     */
    public static String sTag = LoggerSdk.class.getSimpleName();

    /**
     * Replaces the shared default tag; a null value is stored as is and handed to Log by the
     * default-tag overloads.
     */
    public static void setDefaultTag(String defaultTag) {
        sTag = defaultTag;
    }

    /**
     * Relies on switch fall-through: with no break between cases, the chosen case and all cases
     * below it run. For WARN that turns on WARN, ERROR and WTF and leaves VERBOSE, DEBUG and INFO
     * off; NONE leaves everything off. The case order, not the enum order, decides which levels
     * cascade.
     */
    public static void setLoggerLevel(LoggerLevel loggerLevel) {
        // Must run first so levels enabled by an earlier call are cleared. A null level makes the
        // switch throw NullPointerException after this clearing, leaving every level off.
        disableLogger();
        switch (loggerLevel) {

            case VERBOSE:
                setLoggingEnabledVerbose(true);

            case DEBUG:
                setLoggingEnabledDebug(true);

            case INFO:
                setLoggingEnabledInfo(true);

            case WARN:
                setLoggingEnabledWarn(true);

            case ERROR:
                setLoggingEnabledError(true);

            case WTF:
                setLoggingEnabledWTF(true);

            //Do Nothing
            case NONE:
            default:
                break;
        }
    }

    private static void disableLogger() {
        setLoggingEnabledVerbose(false);
        setLoggingEnabledDebug(false);
        setLoggingEnabledInfo(false);
        setLoggingEnabledWarn(false);
        setLoggingEnabledError(false);
        setLoggingEnabledWTF(false);
    }

    public static void setLoggingEnabledVerbose(boolean loggingEnabledVerbose) {
        LOGGING_ENABLED_VERBOSE = loggingEnabledVerbose;
    }

    /**
     * Instance method over static state, so it needs an instance yet returns the same value for
     * every one; the other getters follow the same pattern.
     */
    public boolean getLoggingEnabledVerbose() {
        return LOGGING_ENABLED_VERBOSE;
    }

    public static void setLoggingEnabledDebug(boolean loggingEnabledDebug) {
        LOGGING_ENABLED_DEBUG = loggingEnabledDebug;
    }

    public boolean getLoggingEnabledDebug() {
        return LOGGING_ENABLED_DEBUG;
    }

    public static void setLoggingEnabledInfo(boolean loggingEnabledInfo) {
        LOGGING_ENABLED_INFO = loggingEnabledInfo;
    }

    public boolean getLoggingEnabledInfo() {
        return LOGGING_ENABLED_INFO;
    }

    public static void setLoggingEnabledWarn(boolean loggingEnabledWarn) {
        LOGGING_ENABLED_WARN = loggingEnabledWarn;
    }

    public boolean getLoggingEnabledWarn() {
        return LOGGING_ENABLED_WARN;
    }

    public static void setLoggingEnabledError(boolean loggingEnabledError) {
        LOGGING_ENABLED_ERROR = loggingEnabledError;
    }

    public boolean getLoggingEnabledError() {
        return LOGGING_ENABLED_ERROR;
    }

    public static void setLoggingEnabledWTF(boolean loggingEnabledWTF) {
        LOGGING_ENABLED_WTF = loggingEnabledWTF;
    }

    public boolean getLoggingEnabledWTF() {
        return LOGGING_ENABLED_WTF;
    }


	/*
     * =======================================================
	 * ======================= V E R B O S E ====================
	 * =======================================================
	 */

    public static void v(String message) {
        // The switch is read on every call, so a level change takes effect for the very next
        // message.
        if (LOGGING_ENABLED_VERBOSE) {
            Log.v(sTag, message);
        }
    }

    public static void v(String tag, String message) {
        if (LOGGING_ENABLED_VERBOSE) {
            Log.v(tag, message);
        }
    }

    public static void v(String message, boolean forceEnabled) {
        // With forceEnabled true the message is written even when verbose is off; false defers to
        // v(tag, message), which applies the switch.
        if (forceEnabled) {
            Log.v(sTag, message);
        } else {
            v(sTag, message);
        }
    }

    public static void v(String tag, String message, boolean forceEnabled) {
        if (forceEnabled) {
            Log.v(tag, message);
        } else {
            v(tag, message);
        }
    }

    public static void v(Class<?> clazz, String message) {
        // The tag is resolved before the switch check, so the superclass walk runs even when
        // verbose logging is off.
        String tag = getClassSimpleName(clazz);
        if (LOGGING_ENABLED_VERBOSE) {
            Log.v(tag, message);
        }
    }

    public static void v(Class<?> clazz, String message, boolean forceEnabled) {
        // The tag lookup happens only on the forced path; otherwise v(clazz, message) resolves it
        // itself.
        if (forceEnabled) {
            String tag = getClassSimpleName(clazz);
            Log.v(tag, message);
        } else {
            v(clazz, message);
        }
    }

	/*
     * =======================================================
	 * ======================= D E B U G ====================
	 * =======================================================
	 */

    public static void d(String message) {
        // Debug overloads mirror the verbose ones, differing only in the DEBUG switch and Log.d.
        if (LOGGING_ENABLED_DEBUG) {
            Log.d(sTag, message);
        }
    }

    public static void d(String tag, String message) {
        if (LOGGING_ENABLED_DEBUG) {
            Log.d(tag, message);
        }
    }

    public static void d(String message, boolean forceEnabled) {
        // For example, d("x", true) writes under sTag even after setLoggerLevel(NONE).
        if (forceEnabled) {
            Log.d(sTag, message);
        } else {
            d(sTag, message);
        }
    }

    public static void d(String tag, String message, boolean forceEnabled) {
        if (forceEnabled) {
            Log.d(tag, message);
        } else {
            d(tag, message);
        }
    }

    public static void d(Class<?> clazz, String message) {
        String tag = getClassSimpleName(clazz);
        if (LOGGING_ENABLED_DEBUG) {
            Log.d(tag, message);
        }
    }

    public static void d(Class<?> clazz, String message, boolean forceEnabled) {
        if (forceEnabled) {
            String tag = getClassSimpleName(clazz);
            Log.d(tag, message);
        } else {
            d(clazz, message);
        }
    }

	/*
     * =======================================================
	 * ======================= I N F O ====================
	 * =======================================================
	 */

    public static void i(String message) {
        // Info overloads mirror the verbose ones with the INFO switch; after setLoggerLevel(WARN)
        // these unforced calls print nothing.
        if (LOGGING_ENABLED_INFO) {
            Log.i(sTag, message);
        }
    }

    public static void i(String tag, String message) {
        if (LOGGING_ENABLED_INFO) {
            Log.i(tag, message);
        }
    }

    public static void i(String message, boolean forceEnabled) {
        if (forceEnabled) {
            Log.i(sTag, message);
        } else {
            i(sTag, message);
        }
    }

    public static void i(String tag, String message, boolean forceEnabled) {
        if (forceEnabled) {
            Log.i(tag, message);
        } else {
            i(tag, message);
        }
    }

    public static void i(Class<?> clazz, String message) {
        String tag = getClassSimpleName(clazz);
        if (LOGGING_ENABLED_INFO) {
            Log.i(tag, message);
        }
    }

    public static void i(Class<?> clazz, String message, boolean forceEnabled) {
        if (forceEnabled) {
            String tag = getClassSimpleName(clazz);
            Log.i(tag, message);
        } else {
            i(clazz, message);
        }
    }

	/*
     * =======================================================
	 * ======================= W A R N ====================
	 * =======================================================
	 */

    public static void w(String message) {
        // Warn is on after setLoggerLevel with any level from VERBOSE through WARN and off for
        // ERROR, WTF and NONE.
        if (LOGGING_ENABLED_WARN) {
            Log.w(sTag, message);
        }
    }

    public static void w(String tag, String message) {
        if (LOGGING_ENABLED_WARN) {
            Log.w(tag, message);
        }
    }

    public static void w(String message, boolean forceEnabled) {
        if (forceEnabled) {
            Log.w(sTag, message);
        } else {
            w(sTag, message);
        }
    }

    public static void w(String tag, String message, boolean forceEnabled) {
        if (forceEnabled) {
            Log.w(tag, message);
        } else {
            w(tag, message);
        }
    }

    public static void w(Class<?> clazz, String message) {
        String tag = getClassSimpleName(clazz);
        if (LOGGING_ENABLED_WARN) {
            Log.w(tag, message);
        }
    }

    public static void w(Class<?> clazz, String message, boolean forceEnabled) {
        if (forceEnabled) {
            String tag = getClassSimpleName(clazz);
            Log.w(tag, message);
        } else {
            w(clazz, message);
        }
    }

	/*
     * =======================================================
	 * ======================= E R R O R ====================
	 * =======================================================
	 */

    public static void e(String message) {
        // Error is on after setLoggerLevel with any level except WTF and NONE.
        if (LOGGING_ENABLED_ERROR) {
            Log.e(sTag, message);
        }
    }

    public static void e(String tag, String message) {
        if (LOGGING_ENABLED_ERROR) {
            Log.e(tag, message);
        }
    }

    public static void e(String message, boolean forceEnabled) {
        if (forceEnabled) {
            Log.e(sTag, message);
        } else {
            e(sTag, message);
        }
    }

    public static void e(String tag, String message, boolean forceEnabled) {
        if (forceEnabled) {
            Log.e(tag, message);
        } else {
            e(tag, message);
        }
    }

    public static void e(Class<?> clazz, String message) {
        String tag = getClassSimpleName(clazz);
        if (LOGGING_ENABLED_ERROR) {
            Log.e(tag, message);
        }
    }

    public static void e(Class<?> clazz, String message, boolean forceEnabled) {
        if (forceEnabled) {
            String tag = getClassSimpleName(clazz);
            Log.e(tag, message);
        } else {
            e(clazz, message);
        }
    }


	/*
     * =======================================================
	 * ======================= W T F ====================
	 * =======================================================
	 */

    public static void wtf(String message) {
        // WTF is the last case in the cascade, so setLoggerLevel leaves it on for every level
        // except NONE.
        if (LOGGING_ENABLED_WTF) {
            Log.wtf(sTag, message);
        }
    }

    public static void wtf(String tag, String message) {
        if (LOGGING_ENABLED_WTF) {
            Log.wtf(tag, message);
        }
    }

    public static void wtf(String message, boolean forceEnabled) {
        if (forceEnabled) {
            Log.wtf(sTag, message);
        } else {
            wtf(sTag, message);
        }
    }

    public static void wtf(String tag, String message, boolean forceEnabled) {
        if (forceEnabled) {
            Log.wtf(tag, message);
        } else {
            wtf(tag, message);
        }
    }

    public static void wtf(Class<?> clazz, String message) {
        String tag = getClassSimpleName(clazz);
        if (LOGGING_ENABLED_WTF) {
            Log.wtf(tag, message);
        }
    }

    public static void wtf(Class<?> clazz, String message, boolean forceEnabled) {
        if (forceEnabled) {
            String tag = getClassSimpleName(clazz);
            Log.wtf(tag, message);
        } else {
            wtf(clazz, message);
        }
    }


    /**
     * Anonymous classes have an empty simple name, so the loop climbs to the superclass until a
     * name appears: an anonymous subclass of a named class Foo yields "Foo", and an anonymous
     * class implementing only an interface yields "Object". If a nameless class has no superclass,
     * the fallback tag is used. A null class throws NullPointerException.
     */
    private static String getClassSimpleName(Class<?> clazz) {
        String tag = clazz.getSimpleName();
        while (tag.equals("")) {
            if (clazz.getSuperclass() != null) {
                clazz = clazz.getSuperclass();
            } else {
                tag = FAILED_TO_RETRIEVE_CLASS_SIMPLE_NAME;
                break;
            }
            tag = clazz.getSimpleName();
        }
        return tag;
    }

    /**
     * Only setLoggerLevel consumes these values; its case labels, not this declaration order,
     * decide which levels each one enables.
     */
    public static enum LoggerLevel {
        NONE,
        VERBOSE,
        DEBUG,
        INFO,
        WARN,
        ERROR,
        WTF
    }

}//class
