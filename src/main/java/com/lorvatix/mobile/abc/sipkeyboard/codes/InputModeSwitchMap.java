/*
 * Maps KeyActionType codes to switch cases for InputMode.fromCode: slot code-1 holds 1 for
 * MODE_LOWER, 2 for MODE_CAPS, and 0 otherwise.
 */
package com.lorvatix.mobile.abc.sipkeyboard.codes;

import com.lorvatix.mobile.abc.sipkeyboard.types.KeyActionType;

final class InputModeSwitchMap {
  static final int[] map = new int[KeyActionType.values().length];

  static {
    try {
      map[KeyActionType.MODE_LOWER - 1] = 1;
    } catch (NoSuchFieldError ignored) {
    }
    try {
      map[KeyActionType.MODE_CAPS - 1] = 2;
    } catch (NoSuchFieldError ignored) {
    }
  }
}
