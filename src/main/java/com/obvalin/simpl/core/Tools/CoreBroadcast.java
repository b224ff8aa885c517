/*
 * Keeps a process-wide registry of listeners keyed by a target string and delivers integer events
 * with a Bundle to every listener under that key. Registering, removing and broadcasting are each
 * posted to a Handler on the main looper, so the map is only read or changed on the main thread
 * and in posting order. Initialize must run before any other public method, because each of them
 * posts through the Handler it creates.
 */
package com.obvalin.simpl.core.Tools;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

/**
 *  A class for global broadcast and listen
 * 
 */
public enum CoreBroadcast {
    INSTANCE;

    public interface Listener {
        public void onListen(String target, int event, Bundle arg);
    }

    /**
     * Each list keeps registration order, which is also the order listeners are called in.
     */
    private HashMap<String, ArrayList<Listener>> mListeners = new HashMap<String, ArrayList<Listener>>();

    private void safeAddListener(String eventKey, Listener listener) {
        ArrayList<Listener> listeners = mListeners.get(eventKey);
        if (listeners == null) {
            listeners = new ArrayList<Listener>();
            mListeners.put(eventKey, listeners);
        } else if (listeners.contains(listener)) {
            return;
        }

        listeners.add(listener);
    }

    private void safeBroadcast(String target, int event, Bundle arg) {
        ArrayList<Listener> listeners = mListeners.get(target);
        if (listeners == null) {
            return;
        }

        // Additions and removals arrive as separately posted runnables, so the list cannot change
        // from those calls while this loop runs.
        int size = listeners.size();
        for (int i = 0; i < size; i++) {
            listeners.get(i).onListen(target, event, arg);
        }
    }

    /**
     * Takes the listener out of every key it was registered under.
     */
    private void safeRemoveListener(Listener listener) {
        Iterator<Entry<String, ArrayList<Listener>>> iterator = mListeners
                .entrySet().iterator();
        while (iterator.hasNext()) {
            Entry<String, ArrayList<Listener>> item = iterator.next();
            ArrayList<Listener> listeners = item.getValue();
            if (!listeners.contains(listener)) {
                continue;
            }
            listeners.remove(listener);
            if (listeners.isEmpty()) {
                // Removing through the iterator drops keys left with no listeners without breaking
                // the ongoing iteration.
                iterator.remove();
            }
        }
    }

    private Handler mHandle;

    /**
     *  Broadcast a message to the listeners of target on the main thread
     * 
     * @param target
     *            key the listeners were registered with
     * @param event
     * @param b
     */
    public void Broadcast(final String target, final int event, final Bundle b) {
        // Delivery is always deferred, even when called on the main thread, so an addListener
        // posted earlier from the same thread is already applied when this runs.
        mHandle.post(new Runnable() {

            @Override
            public void run() {
                safeBroadcast(target, event, b);
            }
        });

    }

    /**
     *  initialize singleton instance, any public api should be called after initialize
     * 
     */
    public void Initialize() {
        // Repeat calls keep the first Handler.
        if (mHandle != null) {
            return;
        }
        mHandle = new Handler(Looper.getMainLooper());
    }

    /**
     *  Add Listener for broadcast
     * 
     * @param eventKey
     * @param listener
     */
    public void addListener(final String eventKey, final Listener listener) {
        mHandle.post(new Runnable() {
            @Override
            public void run() {
                safeAddListener(eventKey, listener);
            }
        });
    }

    /**
     *  Remove listener on the main thread
     * 
     * @param listener
     */
    public void removeListener(final Listener listener) {
        mHandle.post(new Runnable() {

            @Override
            public void run() {
                safeRemoveListener(listener);
            }
        });
    }
}
