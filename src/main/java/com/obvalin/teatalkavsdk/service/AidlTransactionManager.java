package com.obvalin.teatalkavsdk.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps the UI-side callbacks of requests whose answer comes back from the core as
 * NOTFIY_AIDL_TRANSACTION, keyed by user id. Each answer completes every callback waiting for that
 * user and removes them.
 */
public class AidlTransactionManager {

    public interface AidlTransEvent {
        void onGetAvatarResult(String path);
    }

    private final HashMap<Long, List<AidlTransEvent>> mEvents = new HashMap<Long, List<AidlTransEvent>>();

    public synchronized void add(long userId, AidlTransEvent event) {
        List<AidlTransEvent> list = mEvents.get(userId);
        if (list == null) {
            list = new ArrayList<AidlTransEvent>();
            mEvents.put(userId, list);
        }
        list.add(event);
    }

    public void getAvatarResult(long userId, String path) {
        List<AidlTransEvent> list;
        synchronized (this) {
            list = mEvents.remove(userId);
        }
        if (list != null) {
            for (AidlTransEvent event : list) {
                event.onGetAvatarResult(path);
            }
        }
    }
}
