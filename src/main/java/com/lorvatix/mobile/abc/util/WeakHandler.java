/*
 * Handler that holds its target only weakly, so queued messages do not keep the target reachable.
 * Once the target is collected, handleMessage drops messages silently.
 */
package com.lorvatix.mobile.abc.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

public abstract class WeakHandler<T> extends Handler {
    private final WeakReference<T> weakReference;

    public WeakHandler(T t) {
        weakReference = new WeakReference<>(t);
    }

    @SuppressWarnings("WeakerAccess")
    public WeakHandler(T t, Looper looper) {
        super(looper);
        weakReference = new WeakReference<>(t);
    }

    @Override
    public void handleMessage(Message msg) {
        T t = weakReference.get();
        if (t == null) return;
        dispatchMessage(msg, t);
    }

    /**
     * Receives each message while the target is strongly held for the call. This overload does not
     * replace Handler.dispatchMessage(Message).
     */
    protected abstract void dispatchMessage(Message msg, @NonNull T t);
}
