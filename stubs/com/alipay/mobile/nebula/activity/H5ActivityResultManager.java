// Stand-in for Nebula's H5ActivityResultManager: hands the container host's activity results to each listener.
package com.alipay.mobile.nebula.activity;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class H5ActivityResultManager {
    private static final H5ActivityResultManager INSTANCE = new H5ActivityResultManager();
    private final List<OnH5ActivityResult> listeners = new CopyOnWriteArrayList<>();

    public static H5ActivityResultManager getInstance() {
        return INSTANCE;
    }

    public void put(OnH5ActivityResult listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void remove(OnH5ActivityResult listener) {
        listeners.remove(listener);
    }

    /** Called by the host activity's onActivityResult. */
    public void sendResult(int requestCode, int resultCode, Intent intent) {
        for (OnH5ActivityResult listener : new ArrayList<>(listeners)) {
            listener.onGetResult(requestCode, resultCode, intent);
        }
    }
}
