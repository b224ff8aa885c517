/*
 * Runs one worker thread that takes queued items in arrival order and calls handle on each, so
 * items given to one instance run one at a time. The thread starts inside the constructor, and
 * receiveHandler only enqueues.
 */
package com.dalnetix.http.thread;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * 处理线程，专门处理message
 */
public class HandlerThread extends Thread {
    private boolean _isRunning = true;
    private LinkedBlockingQueue<HandlerItem> _items = new LinkedBlockingQueue<HandlerItem>();

    public HandlerThread(int id) {
        super("HandlerThread - " + id);
        this.start();
    }

    public void receiveHandler(HandlerItem item) {
        try {
            _items.offer(item);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void run() {
        while (_isRunning) {
            try {
                HandlerItem item = _items.take();
                if (item != null) {
                    item.handle();
                }
            } catch (Exception e) {
                // An exception from one item is printed and the loop moves on to the next item.
                e.printStackTrace();
            }
        }
    }
}
