/*
 * Holds one lazily created, process-wide list of OnH5ActivityResult listeners that callers add to
 * and remove from one at a time. clearResults empties the list in a single pass and also removes
 * each dropped listener from the H5ActivityResultManager singleton.
 */
package com.galvenex.xyzw.bridge;

import com.alipay.mobile.nebula.activity.H5ActivityResultManager;
import com.alipay.mobile.nebula.activity.OnH5ActivityResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ActivityResultRegistry {
    private static ActivityResultRegistry instance;
    private List<OnH5ActivityResult> results;

    private ActivityResultRegistry() {
        // The list is wrapped by Collections.synchronizedList, so each single add, remove or
        // contains call takes the list's lock.
        results = Collections.synchronizedList(new ArrayList<OnH5ActivityResult>());
    }

    /**
     * Synchronized so that two threads calling this at the same moment cannot each build a
     * separate registry.
     */
    public static synchronized ActivityResultRegistry getInstance() {
        if (instance == null) instance = new ActivityResultRegistry();
        return instance;
    }

    public void addResult(OnH5ActivityResult result) {
        results.add(result);
    }

    public void removeResult(OnH5ActivityResult result) {
        results.remove(result);
    }

    public void clearResults() {

        // An empty list returns at once, so nothing is removed from H5ActivityResultManager.
        if (results == null || results.isEmpty())
            return;
        Iterator<OnH5ActivityResult> it = results.iterator();
        while (it.hasNext()) {
            OnH5ActivityResult result = it.next();
            if (results.contains(result)) {
                // Removing through the iterator rather than the list keeps the loop from failing
                // on its own changes.
                it.remove();
                // The same listener is also removed from the container's H5ActivityResultManager,
                // not only from this list.
                H5ActivityResultManager.getInstance().remove(result);
            }
        }
    }
}
