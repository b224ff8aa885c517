/*
 * Turns the secure keyboard's callbacks into edits and notifications on one SecureEditText. Input
 * and delete change the editor text and cancel any pending masking message. acceptInput asks the
 * editor's keyboardStrategy interceptor, except in encrypt state. Keyboard shown and hidden events
 * switch the editor's secure flag and pass the keyboard height to sipDelegator when one is set.
 */
package com.lorvatix.mobile.abc.sipedit.grid;

import com.lorvatix.mobile.abc.sipedit.SipEditTextDelegator;
import com.lorvatix.mobile.abc.sipkeyboard.KeyboardCallback;

final class SipEditKeyboardCallback implements KeyboardCallback {

    private SecureEditText editor;

    SipEditKeyboardCallback(SecureEditText editor) {
        this.editor = editor;
    }

    @Override
    public final void onDelete() {

        // Cancels a queued what-2 message so SipEditHandler does not run maskAllCharacters while
        // the text is changing.
        editor.handler.removeMessages(2);

        if (editor.keyboard.getSettings().isEncryptState()) {

            // In encrypt state the text is rebuilt as one bullet per character counted by
            // getRealLength, so no real characters are kept in the field.
            if (0 <= editor.getRealLength()) {

                editor.setText(SecureEditText.repeat(editor.getRealLength(), "\u2022"));

            }

        } else {
            // Plain state drops the last character, for example "abc" with real length 3 becomes
            // substring(0, 2) = "ab"; with length 0 nothing changes.
            if (0 < editor.getRealLength()) {
                editor.setText(editor.getText()
                        .toString()
                        .substring(0, editor.getRealLength() - 1));

            }

        }

        SecureEditText.selectTo(editor, editor.getRealLength());
    }

    @Override
    public final void onInput(String input) {

        editor.handler.removeMessages(2);

        SecureEditText.appendInput(editor, input);
    }

    @Override
    public final void onDone() {

        if (editor.sipDelegator != null) {

            editor.sipDelegator.afterClickDone(editor);

        }


    }

    @Override
    public final boolean acceptInput(String input) {

        // In encrypt state every character is accepted, and a missing interceptor also accepts
        // everything.
        if (editor.keyboard.getSettings().isEncryptState()) {

            return true;

        } else {

            InputInterceptor interceptor = editor.keyboardStrategy;

            if (null == interceptor) {

                return true;

            }

            return interceptor.intercept(editor, input);
        }

    }

    @Override
    public final void onKeyboardHidden() {

        editor.clearSecureFlag();

        if (editor.sipDelegator != null) {

            SipEditTextDelegator delegator = editor.sipDelegator;
            delegator.afterKeyboardHidden(editor, editor.getKeyboardHeight());

        }
    }

    @Override
    public final void onKeyboardShown() {

        editor.enableSecureFlag();

        if (editor.sipDelegator != null) {

            SipEditTextDelegator delegator = editor.sipDelegator;
            delegator.beforeKeyboardShow(editor, editor.getKeyboardHeight());

        }
    }

    @Override
    public final int[] getKeyboardBounds() {

        // Layout is [x, y, width, height] in screen coordinates; the outside-touch check reads
        // index 1 and 3 as the edit box's top and height.
        int[] bounds = new int[4];

        int[] location = new int[2];
        editor.getLocationOnScreen(location);

        bounds[0] = location[0];
        bounds[1] = location[1];

        bounds[2] = editor.getWidth();
        bounds[3] = editor.getHeight();

        return bounds;

    }

    @Override
    public final void clearText() {

        editor.setText("");

    }

}
