package com.dalnetix.http.thread;

/**
 * One piece of work run on a HandlerThread.
 */
public interface HandlerItem {
    void handle();
}
