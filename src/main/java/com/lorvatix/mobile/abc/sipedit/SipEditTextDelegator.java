/*
 * Callbacks a host implements to hear about text length changes, done taps, and the keyboard being
 * shown or hidden with its height.
 */
package com.lorvatix.mobile.abc.sipedit;

import android.widget.EditText;

public interface SipEditTextDelegator {
    void onTextChangeListener(int currentLength, int previousLength);

    void afterClickDone(EditText editText);

    void onDefaultTopBarDoneButtonClicked(EditText editText);

    void afterKeyboardHidden(EditText editText, int keyboardHeight);

    void beforeKeyboardShow(EditText editText, int keyboardHeight);
}
