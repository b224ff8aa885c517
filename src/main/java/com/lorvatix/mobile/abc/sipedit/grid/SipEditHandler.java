package com.lorvatix.mobile.abc.sipedit.grid;

import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.lorvatix.mobile.abc.util.WeakHandler;

final class SipEditHandler extends WeakHandler {

    SipEditHandler(SecureEditText host, Looper looper) {
        super(host, looper);
    }

    @Override
    protected final void dispatchMessage(Message message, @NonNull Object host) {

        SecureEditText view = (SecureEditText) host;

        // What 2 runs SecureEditText.maskAllCharacters and is cancelled by each delete or input. What 1 makes the
        // cursor visible again. Other codes are ignored.
        switch (message.what) {

            case 2:

                SecureEditText.maskAllCharacters(view);
                break;

            case 1: {

                view.setCursorVisible(true);
            }

            break;

            default:
                break;

        }
    }

}
