package com.galvenex.xyzw.utils;

import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.logging.api.trace.TraceLogger;

public class AppLogger {

    private static String TAG = "";
    private static TraceLogger logger = LoggerFactory.getTraceLogger();

    private static boolean debugEnabled = true;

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

    public static void logErrorPair(String key, String value, Throwable e) {
        if (debugEnabled) logger.error(TAG, key+", "+value, e);
    }

    public static void logErrorWithCause(String msg, Throwable e) {
        if (debugEnabled) logger.error(TAG, msg, e);
    }

    public static void logError(String msg, Throwable e) {
        if (debugEnabled) logger.error(TAG, msg, e);
    }

    public static void info(String key, String value) {
        if (debugEnabled) logger.info(TAG, key+", "+value);
    }

    public static void verbose(String key, String value) {
        if (debugEnabled) logger.verbose(TAG, key+", "+value);
    }
}
