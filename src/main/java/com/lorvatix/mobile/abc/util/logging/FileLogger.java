/*
 * Singleton Logger that sends every message to the native log as an error trace. Building it loads
 * the library and calls MLog.init with cfcalog.log in the app files directory and a 102400-byte
 * limit, and this happens before any log call can reach the instance.
 */
package com.lorvatix.mobile.abc.util.logging;

import android.content.Context;
import android.util.Log;

import com.lorvatix.mobile.abc.log.MLog;

public class FileLogger implements Logger {

    private static volatile FileLogger instance;

    private String tag = "SIPINPUT";
    private int level = Log.ERROR;

    private FileLogger(Context context) {
        MLog.loadMLogLibrary();
        MLog.init(context.getFilesDir() + "/cfcalog.log", 1024 * 100);
    }

    /**
     * Double-checked locking on the volatile field builds the instance once. The Context from the
     * first call fixes the file path, and later contexts are ignored.
     */
    public static FileLogger getInstance(Context context) {
        if (instance == null) {
            synchronized (FileLogger.class) {
                if (instance == null) {
                    instance = new FileLogger(context);
                }
            }
        }
        return instance;
    }

    @Override
    public final void log(String level, String msg) {

        // Example: log("Foo", "x") traces "[SIPINPUT:Foo]x"; with a null tag the result would be
        // "[Foo]x".
        String tag = "";
        if (this.tag != null) {
            tag = "[" + this.tag + ":";
        } else {
            tag = "[";
        }

        MLog.traceError("" + tag + level + "]" + msg);

    }

    @Override
    public final boolean isLoggable(int level) {
        // level is fixed at ERROR, so this returns true whatever level is asked about.
        return Log.ERROR >= this.level;
    }

}
