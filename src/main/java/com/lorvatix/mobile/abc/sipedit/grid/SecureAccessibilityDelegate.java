/*
 * Controls which accessibility events the secure editor sends. Text-selection-changed events
 * (through sendAccessibilityEvent) and text-changed events (through
 * sendAccessibilityEventUnchecked) are forwarded only when the editor's keyboard is set and
 * reports accessibility as active. Every other event type goes straight to the default delegate.
 */
package com.lorvatix.mobile.abc.sipedit.grid;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.lorvatix.mobile.abc.sipkeyboard.SecurityKeyboard;

final class SecureAccessibilityDelegate extends View.AccessibilityDelegate {

    private SecureEditText editor;

    SecureAccessibilityDelegate(SecureEditText editor) {
        this.editor = editor;
    }


    @Override
    public final void sendAccessibilityEvent(View host, int eventType) {

        if (eventType == AccessibilityEvent.TYPE_VIEW_TEXT_SELECTION_CHANGED) {

            SecurityKeyboard keyboard = editor.keyboard;
            // If the editor has no keyboard attached, the event is dropped rather than forwarded.
            if (keyboard != null && keyboard.isAccessibilityActive()) {
                super.sendAccessibilityEvent(host, eventType);
            }

        } else {

            super.sendAccessibilityEvent(host, eventType);
        }

    }

    @Override
    public final void sendAccessibilityEventUnchecked(View host, AccessibilityEvent event) {
        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED) {

            SecurityKeyboard keyboard = editor.keyboard;
            if (keyboard != null && keyboard.isAccessibilityActive()) {
                super.sendAccessibilityEventUnchecked(host, event);
            }

        } else {

            super.sendAccessibilityEventUnchecked(host, event);
        }
    }


}
