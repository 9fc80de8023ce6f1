/*
 * Wraps android.util.Log behind six static on/off flags, one per severity, and checks the matching
 * flag before each write. setLoggerLevel clears every flag, then relies on switch fall-through to
 * turn on the chosen severity and each one declared after it in LoggerLevel. Each severity has
 * overloads that take the default tag, an explicit tag, or a Class whose simple name becomes the
 * tag. The forceLog variants write even when the flag is off. The flags are static, so a change
 * made from anywhere affects every later call in the process.
 */
package com.alsatia.encore.utils;

import android.util.Log;

/**
 * Custom Logger class to handle imprinting to DDMS, to prevent us from having to specify the tag
 * every time we call the Logger, but also to be able to disable logging based on any number of
 * variables or flags
 */
public class Logger {

    /**
     * Declaration order matters: setLoggerLevel falls through from VERBOSE to WTF in this order,
     * so reordering the constants changes which severities a level enables; NONE has no case and
     * enables nothing.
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

    /**
     * Example: WARN clears all six flags, then enters at case WARN and falls through to enable
     * warn, error and WTF, leaving verbose, debug and info off.
     */
    public static void setLoggerLevel(LoggerLevel level) {
        disableLogger();
        // The missing breaks are deliberate: each case must run into the next so that a level also
        // enables every later one.
        switch (level) {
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
            // NONE lands here with every flag still cleared by disableLogger, so only forceLog
            // calls will write.
            default:
                break;
        }
    }

    /**
     * Runs first so that flags left on by an earlier, lower level don't survive when a higher
     * level is chosen.
     */
    private static void disableLogger() {
        setLoggingEnabledVerbose(false);
        setLoggingEnabledDebug(false);
        setLoggingEnabledInfo(false);
        setLoggingEnabledWarn(false);
        setLoggingEnabledError(false);
        setLoggingEnabledWTF(false);
    }

    /**
     * Resolves to "Logger" and is the tag for every overload that is given neither a tag nor a
     * class.
     */
    public static final String TAG = Logger.class.getSimpleName();

    /**
     * Tag used when neither the class nor any of its superclasses has a non-empty simple name.
     */
    private static final String FAILED_TO_RETRIEVE_CLASS_SIMPLE_NAME = "UnknownClass";

    /**
     * Every flag starts true, so all severities log until setLoggerLevel or a setter turns them
     * off.
     */
    private static boolean LOGGING_ENABLED_VERBOSE = true;

    public static void setLoggingEnabledVerbose(boolean enabledVerbose) {
        LOGGING_ENABLED_VERBOSE = enabledVerbose;
    }

    /**
     * Reads the shared static flag, but as an instance method it can only be called on a Logger
     * object.
     */
    public boolean getLoggingEnabledVerbose() {
        return LOGGING_ENABLED_VERBOSE;
    }

    private static boolean LOGGING_ENABLED_DEBUG = true;

    public static void setLoggingEnabledDebug(boolean enabledDebug) {
        LOGGING_ENABLED_DEBUG = enabledDebug;
    }

    public boolean getLoggingEnabledDebug() {
        return LOGGING_ENABLED_DEBUG;
    }

    private static boolean LOGGING_ENABLED_INFO = true;

    public static void setLoggingEnabledInfo(boolean enabledInfo) {
        LOGGING_ENABLED_INFO = enabledInfo;
    }

    public boolean getLoggingEnabledInfo() {
        return LOGGING_ENABLED_INFO;
    }

    private static boolean LOGGING_ENABLED_WARN = true;

    public static void setLoggingEnabledWarn(boolean enabledWarn) {
        LOGGING_ENABLED_WARN = enabledWarn;
    }

    public boolean getLoggingEnabledWarn() {
        return LOGGING_ENABLED_WARN;
    }

    private static boolean LOGGING_ENABLED_ERROR = true;

    public static void setLoggingEnabledError(boolean enabledError) {
        LOGGING_ENABLED_ERROR = enabledError;
    }

    public boolean getLoggingEnabledError() {
        return LOGGING_ENABLED_ERROR;
    }

    private static boolean LOGGING_ENABLED_WTF = true;

    public static void setLoggingEnabledWTF(boolean enabledWTF) {
        LOGGING_ENABLED_WTF = enabledWTF;
    }

    public boolean getLoggingEnabledWTF() {
        return LOGGING_ENABLED_WTF;
    }

    // VERBOSE

    public static void v(String msg) {
        // The String-only overload always uses TAG as the tag.
        if (LOGGING_ENABLED_VERBOSE) {
            Log.v(TAG, msg);
        }
    }

    public static void v(String tag, String msg) {
        if (LOGGING_ENABLED_VERBOSE) {
            Log.v(tag, msg);
        }
    }

    /**
     * With forceLog true the flag is skipped; with false the call goes through v(TAG, msg), which
     * applies the verbose flag.
     */
    public static void v(String msg, boolean forceLog) {
        if (forceLog) {
            Log.v(TAG, msg);
        } else {
            v(TAG, msg);
        }
    }

    public static void v(String tag, String msg, boolean forceLog) {
        if (forceLog) {
            Log.v(tag, msg);
        } else {
            v(tag, msg);
        }
    }

    /**
     * The tag is resolved before the flag check, so a null class throws from getSimpleName even
     * while verbose logging is off.
     */
    public static void v(Class<?> c, String msg) {
        String tag = getClassSimpleName(c);
        if (LOGGING_ENABLED_VERBOSE) {
            Log.v(tag, msg);
        }
    }

    /**
     * The class name is looked up here only on the forced path; the unforced path resolves it
     * inside v(Class, String).
     */
    public static void v(Class<?> c, String msg, boolean forceLog) {
        if (forceLog) {
            String tag = getClassSimpleName(c);
            Log.v(tag, msg);
        } else {
            v(c, msg);
        }
    }

    // DEBUG

    public static void d(String msg) {
        // The debug overloads follow the verbose pattern but are gated by LOGGING_ENABLED_DEBUG.
        if (LOGGING_ENABLED_DEBUG) {
            Log.d(TAG, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (LOGGING_ENABLED_DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void d(String msg, boolean forceLog) {
        if (forceLog) {
            Log.d(TAG, msg);
        } else {
            d(TAG, msg);
        }
    }

    public static void d(String tag, String msg, boolean forceLog) {
        if (forceLog) {
            Log.d(tag, msg);
        } else {
            d(tag, msg);
        }
    }

    public static void d(Class<?> c, String msg) {
        String tag = getClassSimpleName(c);
        if (LOGGING_ENABLED_DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void d(Class<?> c, String msg, boolean forceLog) {
        if (forceLog) {
            String tag = getClassSimpleName(c);
            Log.d(tag, msg);
        } else {
            d(c, msg);
        }
    }

    // INFO
    
    public static void i(String msg) {
        // The info overloads follow the same pattern, gated by LOGGING_ENABLED_INFO.
        if (LOGGING_ENABLED_INFO) {
            Log.i(TAG, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (LOGGING_ENABLED_INFO) {
            Log.i(tag, msg);
        }
    }

    public static void i(String msg, boolean forceLog) {
        if (forceLog) {
            Log.i(TAG, msg);
        } else {
            i(TAG, msg);
        }
    }

    public static void i(String tag, String msg, boolean forceLog) {
        if (forceLog) {
            Log.i(tag, msg);
        } else {
            i(tag, msg);
        }
    }

    public static void i(Class<?> c, String msg) {
        String tag = getClassSimpleName(c);
        if (LOGGING_ENABLED_INFO) {
            Log.i(tag, msg);
        }
    }

    public static void i(Class<?> c, String msg, boolean forceLog) {
        if (forceLog) {
            String tag = getClassSimpleName(c);
            Log.i(tag, msg);
        } else {
            i(c, msg);
        }
    }

    // WARN
    
    public static void w(String msg) {
        // The warn overloads follow the same pattern, gated by LOGGING_ENABLED_WARN.
        if (LOGGING_ENABLED_WARN) {
            Log.w(TAG, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (LOGGING_ENABLED_WARN) {
            Log.w(tag, msg);
        }
    }

    public static void w(String msg, boolean forceLog) {
        if (forceLog) {
            Log.w(TAG, msg);
        } else {
            w(TAG, msg);
        }
    }

    public static void w(String tag, String msg, boolean forceLog) {
        if (forceLog) {
            Log.w(tag, msg);
        } else {
            w(tag, msg);
        }
    }

    public static void w(Class<?> c, String msg) {
        String tag = getClassSimpleName(c);
        if (LOGGING_ENABLED_WARN) {
            Log.w(tag, msg);
        }
    }

    public static void w(Class<?> c, String msg, boolean forceLog) {
        if (forceLog) {
            String tag = getClassSimpleName(c);
            Log.w(tag, msg);
        } else {
            w(c, msg);
        }
    }

    // ERROR
    
    public static void e(String msg) {
        // The error overloads follow the same pattern, gated by LOGGING_ENABLED_ERROR.
        if (LOGGING_ENABLED_ERROR) {
            Log.e(TAG, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (LOGGING_ENABLED_ERROR) {
            Log.e(tag, msg);
        }
    }

    public static void e(String msg, boolean forceLog) {
        if (forceLog) {
            Log.e(TAG, msg);
        } else {
            e(TAG, msg);
        }
    }

    public static void e(String tag, String msg, boolean forceLog) {
        if (forceLog) {
            Log.e(tag, msg);
        } else {
            e(tag, msg);
        }
    }

    public static void e(Class<?> c, String msg) {
        String tag = getClassSimpleName(c);
        if (LOGGING_ENABLED_ERROR) {
            Log.e(tag, msg);
        }
    }

    public static void e(Class<?> c, String msg, boolean forceLog) {
        if (forceLog) {
            String tag = getClassSimpleName(c);
            Log.e(tag, msg);
        } else {
            e(c, msg);
        }
    }

    // WTF
    
    public static void wtf(String msg) {
        // Log.wtf can go beyond writing a line; depending on system settings it may end the
        // process, and forceLog does not change that.
        if (LOGGING_ENABLED_WTF) {
            Log.wtf(TAG, msg);
        }
    }

    public static void wtf(String tag, String msg) {
        if (LOGGING_ENABLED_WTF) {
            Log.wtf(tag, msg);
        }
    }

    public static void wtf(String msg, boolean forceLog) {
        if (forceLog) {
            Log.wtf(TAG, msg);
        } else {
            wtf(TAG, msg);
        }
    }

    public static void wtf(String tag, String msg, boolean forceLog) {
        if (forceLog) {
            Log.wtf(tag, msg);
        } else {
            wtf(tag, msg);
        }
    }

    public static void wtf(Class<?> c, String msg) {
        String tag = getClassSimpleName(c);
        if (LOGGING_ENABLED_WTF) {
            Log.wtf(tag, msg);
        }
    }

    /**
     * As with the other severities, forceLog true ignores LOGGING_ENABLED_WTF, and false defers to
     * wtf(Class, String).
     */
    public static void wtf(Class<?> c, String msg, boolean forceLog) {
        if (forceLog) {
            String tag = getClassSimpleName(c);
            Log.wtf(tag, msg);
        } else {
            wtf(c, msg);
        }
    }

    /**
     * Example: an anonymous subclass of Thread has an empty simple name, so the loop steps to
     * Thread and returns "Thread"; an anonymous Runnable steps to Object and returns "Object".
     */
    private static String getClassSimpleName(Class<?> c) {
        String tag = c.getSimpleName();

        // anonymous classes have an empty simple name: walk up to the first named superclass
        while (tag.equals("")) {
            // A class with no superclass ends the walk with the fallback, which stops the loop
            // from dereferencing a null superclass.
            if (c.getSuperclass() == null) {
                tag = FAILED_TO_RETRIEVE_CLASS_SIMPLE_NAME;
                break;
            }

            c = c.getSuperclass();
            tag = c.getSimpleName();
        }

        // The result is never empty: it is either a real simple name or the fallback.
        return tag;
    }
}
