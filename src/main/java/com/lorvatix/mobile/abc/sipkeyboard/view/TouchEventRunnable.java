/*
 * A deferred release that KeyboardView.onTouchEvent posts 16 ms after a very short tap. When it
 * runs it calls cancelPress, which reports onKeyUp for whatever key is current at that moment and
 * clears the press.
 */
package com.lorvatix.mobile.abc.sipkeyboard.view;

import android.view.MotionEvent;

final class TouchEventRunnable implements Runnable {
    private MotionEvent event;
    private com.lorvatix.mobile.abc.sipkeyboard.view.KeyboardView keyboardView;

    TouchEventRunnable(com.lorvatix.mobile.abc.sipkeyboard.view.KeyboardView keyboardView, MotionEvent event) {
        this.keyboardView = keyboardView;
        this.event = event;
    }

    @Override
    public final void run() {
        this.keyboardView.cancelPress();
    }
}
