package com.lorvatix.mobile.abc.sipkeyboard.codes;

/**
 * Layout types of the page groups that switch keys move between (KeyButton.getKeyCode).
 */
public final class KeyLayoutCodes {
  public static final int KEYCODE_LETTER_SWITCH = 1;
  public static final int KEYCODE_SYMBOL_SWITCH = 2;
  public static final int KEYCODE_SHIFT_SWITCH = 3;

  private KeyLayoutCodes() {
  }
}
