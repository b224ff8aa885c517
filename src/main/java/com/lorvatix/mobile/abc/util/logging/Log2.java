/*
 * Static entry point for logging: messages go to one shared Logger, which is DefaultLogger at
 * first. Each message is labelled with the caller class's simple name and is sent only when
 * isLoggable(Log.ERROR) passes.
 */
package com.lorvatix.mobile.abc.util.logging;

import android.util.Log;

public final class Log2 {

    private static Logger logger = DefaultLogger.getInstance();

    /**
     * A null logger is ignored, and the current one stays in place.
     */
    public static void setLogger(Logger logger) {
        if (logger != null) {
            Log2.logger = logger;
        }
    }

    public static void logError(Class<?> clazz, String msg) {
        if (logger.isLoggable(Log.ERROR)) {
            logger.log(clazz.getSimpleName(), msg);
        }
    }

    public static void logFormatted(Class<?> clazz, String format, Object... args) {
        if (logger.isLoggable(Log.ERROR)) {
            // A null Locale makes String.format apply no localization, and formatting runs only
            // after isLoggable passes.
            logger.log(clazz.getSimpleName(), String.format(null, format, args));
        }
    }


}
