package com.lorvatix.mobile.abc.sipkeyboard.view;

import com.lorvatix.mobile.abc.sipkeyboard.codes.BaseKeyStyle;

public interface KeyboardListener {
    /**
     * Triggered when a key is pressed.
     */
    void onKeyDown(BaseKeyStyle keyStyle);

    /**
     * Triggered when a pressed key is released.
     */
    void onKeyUp(BaseKeyStyle keyStyle);

    /**
     * Triggered when the touch on the pressed key is cancelled.
     */
    void onKeyCancel(BaseKeyStyle keyStyle);

    /**
     * Called while a long-press key is held, once per repeat interval.
     */
    void onKeyRepeat(BaseKeyStyle keyStyle);

    /**
     * Called when a held touch slides from one key onto another.
     */
    void onKeyMoved(BaseKeyStyle preStyle, BaseKeyStyle curStyle);
}
