/*
 * Keeps the keyboard view clear of the system gesture area at the bottom of the screen. It stores
 * the computed margin on the keyboard and applies it to the view's layout params.
 */
package com.lorvatix.mobile.abc.sipkeyboard;

import android.graphics.Insets;
import android.view.View;
import android.view.WindowInsets;
import android.widget.LinearLayout;

import com.lorvatix.mobile.abc.sipkeyboard.view.KeyboardView;

final class BottomInsetsListener implements View.OnApplyWindowInsetsListener {

    private SecurityKeyboard keyboard;
    private KeyboardView keyboardView;

    BottomInsetsListener(SecurityKeyboard keyboard, KeyboardView keyboardView) {
        this.keyboard = keyboard;
        this.keyboardView = keyboardView;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View v, WindowInsets rInsets) {

        Insets mandatoryInsets = rInsets.getMandatorySystemGestureInsets();

        // Zero gesture inset means no margin; otherwise, for example, an inset of 48 gives 48 plus
        // SecurityKeyboard.padding.
        keyboard.bottomMargin = mandatoryInsets.bottom == 0 ? 0 : (mandatoryInsets.bottom + SecurityKeyboard.padding);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) keyboardView.getLayoutParams();
        // The container is laid out again only when the margin actually changed, which avoids a
        // layout pass on every insets dispatch.
        if (params.bottomMargin != keyboard.bottomMargin) {
            params.bottomMargin = keyboard.bottomMargin;

            keyboard.container.requestLayout();
        }

        return rInsets.consumeSystemWindowInsets();
    }
}
