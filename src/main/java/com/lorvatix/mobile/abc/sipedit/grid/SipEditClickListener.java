/*
 * Opens the secure keyboard on a click, unless it is already showing, and keeps the input type at
 * TYPE_NULL while showKeyboard runs.
 */
package com.lorvatix.mobile.abc.sipedit.grid;

import android.text.InputType;
import android.view.View;

final class SipEditClickListener implements View.OnClickListener {

    private SecureEditText editor;

    SipEditClickListener(SecureEditText editor) {
        this.editor = editor;
    }

    @Override
    public final void onClick(View v) {

        if (editor.isKeyboardShowing()) {
            return;
        }

        editor.setInputType(InputType.TYPE_NULL);
        editor.showKeyboard();
        // Restores the text input type once the keyboard call returns.
        editor.setInputType(InputType.TYPE_CLASS_TEXT);

    }

}
