/*
 * Singleton Logger that prints every message to Android's log at ERROR priority under a tag built
 * from "unknown:" and the given label. Log2 uses it until another logger is set.
 */
package com.lorvatix.mobile.abc.util.logging;

import android.util.Log;

public final class DefaultLogger implements Logger {

    private static final DefaultLogger instance = new DefaultLogger();

    private String tag = "unknown";
    private int level = Log.WARN;

    private DefaultLogger() {
    }

    public static DefaultLogger getInstance() {
        return instance;
    }

    @Override
    public final void log(String level, String msg) {
        // Example: log("Foo", "x") prints "x" under the tag "unknown:Foo"; the level argument
        // serves as a label, not a priority.
        if (tag != null) {
            level = tag + ":" + level;
        }
        Log.println(Log.ERROR, level, msg);
    }

    @Override
    public final boolean isLoggable(int level) {
        // Ignores its argument: level is fixed at WARN, which is below ERROR, so this always
        // returns true.
        return this.level <= Log.ERROR;
    }
}
