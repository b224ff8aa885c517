/*
 * Hides the secure keyboard when a touch lands outside its window, if outside-dismiss is enabled.
 * The touch is never consumed.
 */
package com.lorvatix.mobile.abc.sipkeyboard;

import android.view.MotionEvent;
import android.view.View;

final class OutsideTouchListener implements View.OnTouchListener {


    private SecurityKeyboard keyboard;

    OutsideTouchListener(SecurityKeyboard keyboard) {
        this.keyboard = keyboard;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {

            float y = event.getRawY();
            int[] container = new int[2];
            keyboard.container.getLocationOnScreen(container);

            // Without a listener this stays all zeros, so the edit-box range is just y = 0.
            int[] editLocation = new int[4];
            if (null != keyboard.listener) {
                editLocation = keyboard.listener.getKeyboardBounds();
            }

            // Example: keyboard top at 1500 and an edit box at y 300 with height 100; a touch at y
            // 350 keeps the keyboard, while y 1000 hides it.
            if (keyboard.settings.isOutsideDisappear()) {

                // hide only when the touch is above the keyboard and outside the edit box
                if (keyboard.visible && y < container[1] && (y < editLocation[1] || y > (editLocation[1] + editLocation[3]))) {
                    keyboard.hide();
                }

            }

        }
        // Returning false leaves the outside touch available to other handlers.
        return false;
    }

}
