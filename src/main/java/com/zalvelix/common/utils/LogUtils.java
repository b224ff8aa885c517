/*
 * Writes error, debug and info lines to the Android log under one shared tag, and only while the
 * debug flag is true. Until init runs, the tag is "common" and the flag is false.
 */
package com.zalvelix.common.utils;

import android.util.Log;

public class LogUtils
{
    /**
     * False by default, so nothing is logged until init enables it; AppUtils.init passes false.
     */
    private static boolean debugEnabled;

    private static String tag = "common";

    public static void logError(String text )
    {
        if (debugEnabled) {
            Log.e(tag, text );
        }
    }

    /**
     * Joins both texts with ", " into one message, so "load" and "timeout" log as "load, timeout".
     */
    public static void logError(String text1, String text2 )
    {
        if (debugEnabled) {
            Log.e(tag, text1 + ", " + text2 );
        }
    }

    public static void logDebug( String text, Throwable t )
    {
        if (debugEnabled) { Log.d(tag, text, t); }
    }

    public static void logError2(String text )
    {
        if (debugEnabled) {
            Log.e(tag, text );
        }
    }

    public static void logError2(String text1, String text2 )
    {
        if (debugEnabled) {
            Log.e(tag, text1 + ", " + text2 );
        }
    }

    public static void logError(String text, Throwable t )
    {
        if (debugEnabled) {
            Log.e(tag, text, t);
        }
    }

    /**
     * The first text becomes part of the message, not the log tag, which is always the shared tag.
     */
    public static void logInfo(String text1, String text2 )
    {
        if (debugEnabled) {
            Log.i(tag, text1 + ", " + text2 );
        }
    }


    /**
     * Replaces both the flag and the tag for every later call from any class.
     */
    public static void init(boolean debugEnabled, String tag) {
        LogUtils.debugEnabled = debugEnabled;
        LogUtils.tag = tag;
    }
}
