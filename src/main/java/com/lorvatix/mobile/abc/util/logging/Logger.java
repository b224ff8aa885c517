/*
 * Sink used by Log2: isLoggable gates each call, and log receives a label and a message.
 */
package com.lorvatix.mobile.abc.util.logging;

public interface Logger {
    void log(String level, String msg);
    boolean isLoggable(int level);
}
