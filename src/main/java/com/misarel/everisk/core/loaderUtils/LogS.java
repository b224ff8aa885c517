package com.misarel.everisk.core.loaderUtils;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * LogS: the SDK's log, tag "EveriskLog-Loader". Key events go out at warning level as "key:" + name.
 */
public class LogS {
    public static final String TAG = "EveriskLog-Loader";

    public LogS() {
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(Throwable throwable) {
        Log.e(TAG, getExceptionAllinformation(throwable));
    }

    public static void key(LogKey key) {
        Log.w(TAG, "key:" + key.name());
    }

    public static String getExceptionAllinformation(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        throwable.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }
}
