/*
 * Consumes every touch on the editor and acts only on ACTION_UP. There it shows the secure
 * keyboard and forwards the event to the editor's own onTouchEvent, with the input type held at
 * TYPE_NULL until both finish.
 */
package com.lorvatix.mobile.abc.sipedit.grid;

import android.annotation.SuppressLint;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;

@SuppressLint("ClickableViewAccessibility")
final class SipEditTouchListener implements View.OnTouchListener {

    private SecureEditText editor;

    SipEditTouchListener(SecureEditText editor) {
        this.editor = editor;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_UP) {

            editor.setInputType(InputType.TYPE_NULL);
            editor.showKeyboard();
            editor.onTouchEvent(event);
            editor.setInputType(InputType.TYPE_CLASS_TEXT);

            return true;

        }

        // Returning true for all other actions as well means no other listener or default handling
        // sees them.
        return true;
    }

}
