/*
 * A process-wide, in-memory String-to-String map behind a lazily created singleton. Nothing is
 * written to storage, so entries last only as long as the process.
 */
package com.galvenex.xyzw.bridge;

import java.util.HashMap;
import java.util.Map;

/**
 * 模拟缓存的keyvalue值
 */
public class KeyValueStore {

    private static KeyValueStore instance;

    private KeyValueStore() {
    }

    public static synchronized KeyValueStore getInstance() {
        if (instance == null)
            instance = new KeyValueStore();
        return instance;
    }

    /**
     * HashMap accepts null keys and values, so a null from get can mean a missing key or a stored
     * null.
     */
    private Map<String, String> entries = new HashMap<>();

    public String get(String key) {
        if (entries == null) return null;
        return entries.get(key);
    }

    public void put(String key, String value) {
        // Recreates the map if it is ever null, so put always succeeds.
        if (entries == null) entries = new HashMap<>();
        entries.put(key, value);
    }

    public void remove(String key) {
        // Removing a missing key does nothing.
        if (entries != null)
            entries.remove(key);
    }

}
