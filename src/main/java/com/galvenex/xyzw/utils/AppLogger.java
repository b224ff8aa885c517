/*
 * Wraps one shared TraceLogger in static helpers of two kinds. The key/value helpers join key and
 * value with ", " and log under the fixed TAG while debugEnabled is set. The Object-tag helpers
 * work out a tag on each call and filter debug, info and warn through consoleOutput and the level
 * threshold. The Object-tag error calls skip both filters. No setup call is needed, because the
 * logger is fetched once when the class loads.
 */
package com.galvenex.xyzw.utils;

import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.logging.api.trace.TraceLogger;

public class AppLogger {

    private static String TAG = "";
    private static TraceLogger logger = LoggerFactory.getTraceLogger();

    private static boolean debugEnabled = true;

    /**
     * A key "step" and value "ok" are logged as "step, ok" under TAG.
     */
    public static void debugPair(String key, String value) {
        if (debugEnabled) logger.debug(TAG, key+", "+value);
    }

    public static void debug(String value) {
        if (debugEnabled) logger.debug(TAG, value);
    }

    public static void error(String key) {
        if (debugEnabled) logger.error(TAG, key);
    }

    public static void errorPair(String key, String value) {
        if (debugEnabled) logger.error(TAG, key+", "+value);
    }

    public static void errorPairWithCause(String key, String value, Throwable e) {
        if (debugEnabled) logger.error(TAG, key+", "+value, e);
    }

    /**
     * Logs exactly what errorPairWithCause logs.
     */
    public static void logErrorPair(String key, String value, Throwable e) {
        if (debugEnabled) logger.error(TAG, key+", "+value, e);
    }

    public static void logErrorWithCause(String msg, Throwable e) {
        if (debugEnabled) logger.error(TAG, msg, e);
    }

    /**
     * Logs exactly what logErrorWithCause logs.
     */
    public static void logError(String msg, Throwable e) {
        if (debugEnabled) logger.error(TAG, msg, e);
    }

    public static void info(String key, String value) {
        if (debugEnabled) logger.info(TAG, key+", "+value);
    }

    public static void verbose(String key, String value) {
        if (debugEnabled) logger.verbose(TAG, key+", "+value);
    }

    private static int level = 0;

    /** Where the IM side's log goes: the console (logcat) is written while consoleOutput is set. */
    public static boolean consoleOutput = true;
    public static boolean fileOutput = false;
    public static boolean remoteOutput = false;

    /**
     * The level is compared with the android.util.Log priorities. At 0 every call passes; at
     * Log.INFO, debug calls are dropped but info and warn still pass.
     */
    public static void setLevel(int l) {
        level = l;
    }

    /**
     * A String is used as the tag directly and null falls back to TAG. Any other object is tagged
     * with its class's simple name, so passing an activity instance tags the line with that
     * activity's class name.
     */
    private static String tagOf(Object tag) {
        return tag instanceof String ? (String) tag : tag == null ? TAG : tag.getClass().getSimpleName();
    }

    public static void log(Object tag, String msg) {
        debug(tag, msg);
    }

    /**
     * Logs only while consoleOutput is set and the threshold is at or below Log.DEBUG. log,
     * logDebug and d all forward here.
     */
    public static void debug(Object tag, String msg) {
        if (consoleOutput && level <= android.util.Log.DEBUG) logger.debug(tagOf(tag), msg);
    }

    public static void logDebug(Object tag, String msg) {
        debug(tag, msg);
    }

    public static void d(Object tag, String msg) {
        debug(tag, msg);
    }

    public static void i(Object tag, String msg) {
        if (consoleOutput && level <= android.util.Log.INFO) logger.info(tagOf(tag), msg);
    }

    public static void warn(Object tag, String msg) {
        if (consoleOutput && level <= android.util.Log.WARN) logger.warn(tagOf(tag), msg);
    }

    /**
     * Logs whatever consoleOutput and level are set to, so errors passed with an Object tag are
     * never filtered.
     */
    public static void error(Object tag, String msg) {
        logger.error(tagOf(tag), msg);
    }

    public static void e(Object tag, String msg) {
        error(tag, msg);
    }

    public static void error(Object tag, String msg, Throwable e) {
        logger.error(tagOf(tag), msg, e);
    }
}
