/*
 * Gives four SIPKeyboardType constants case numbers by ordinal: QWERT_KEYBOARD 1, NUMBER_KEYBOARD
 * 2, NUMBER_DECIMAL_KEYBOARD 3 and IDENTITY_KEYBOARD 4. Other ordinals stay 0, and a
 * NoSuchFieldError skips only its own slot.
 */
package com.lorvatix.mobile.abc.sipkeyboard.codes;

import com.lorvatix.mobile.abc.sipkeyboard.SIPKeyboardType;

final class KeyboardTypeSwitchMap {
  static final int[] map = new int[SIPKeyboardType.values().length];

  static {
    try {
      map[SIPKeyboardType.QWERT_KEYBOARD.ordinal()] = 1;
    } catch (NoSuchFieldError ignored) {
    }
    try {
      map[SIPKeyboardType.NUMBER_KEYBOARD.ordinal()] = 2;
    } catch (NoSuchFieldError ignored) {
    }
    try {
      map[SIPKeyboardType.NUMBER_DECIMAL_KEYBOARD.ordinal()] = 3;
    } catch (NoSuchFieldError ignored) {
    }
    try {
      map[SIPKeyboardType.IDENTITY_KEYBOARD.ordinal()] = 4;
    } catch (NoSuchFieldError ignored) {
    }
  }
}
