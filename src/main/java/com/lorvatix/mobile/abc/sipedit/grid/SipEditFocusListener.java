/*
 * Ties focus to the secure keyboard: gaining focus shows it and losing focus hides it.
 */
package com.lorvatix.mobile.abc.sipedit.grid;

import android.view.View;

final class SipEditFocusListener implements View.OnFocusChangeListener {

    private SecureEditText editor;

    SipEditFocusListener(SecureEditText editor) {
        this.editor = editor;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {

        if (hasFocus) {
            editor.showSecurityKeyboard();
        } else {
            editor.hideSecurityKeyboard();
        }

    }

}
