/*
 * Runs keyboard display steps from messages posted to this handler, with the SecurityKeyboard
 * passed in as host. Codes other than 1 and 2 do nothing.
 */
package com.lorvatix.mobile.abc.sipkeyboard;

import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.lorvatix.mobile.abc.util.WeakHandler;

final class KeyboardHandler extends WeakHandler {

    KeyboardHandler(SecurityKeyboard host, Looper looper) {
        super(host, looper);
    }

    @Override
    protected final void dispatchMessage(Message message, @NonNull Object host) {

        // The host is always cast to SecurityKeyboard, since the constructor only accepts that
        // type.
        SecurityKeyboard keyboard = (SecurityKeyboard) host;
        // What 1 calls show() and what 2 calls showWindow(false). Other codes are ignored.
        switch (message.what) {

            case 1: {

                keyboard.show();
            }

            break;

            case 2: {

                SecurityKeyboard.showWindow(keyboard, false);
            }

            break;

            default:
                break;

        }
    }

}
