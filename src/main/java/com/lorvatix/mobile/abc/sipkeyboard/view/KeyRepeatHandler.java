/*
 * Drives key repeat for KeyboardView. Each message 111 reports onKeyRepeat for the view's
 * currentKey and queues another 111 after keyRepeatDelay, so repeats continue until the view
 * removes message 111.
 */
package com.lorvatix.mobile.abc.sipkeyboard.view;

import android.os.Message;

import androidx.annotation.NonNull;

import com.lorvatix.mobile.abc.util.WeakHandler;

final class KeyRepeatHandler extends WeakHandler {

    KeyRepeatHandler(KeyboardView view) {
        super(view);
    }

    @Override
    protected final void dispatchMessage(Message msg, @NonNull Object object) {
        KeyboardView view = (KeyboardView) object;
        // When the listener is null nothing is re-queued, which ends the loop.
        if (msg.what == 111 && view.listener != null) {
            view.listener.onKeyRepeat(view.currentKey);
            this.sendEmptyMessageDelayed(111, KeyboardView.keyRepeatDelay);
        }
    }
}
