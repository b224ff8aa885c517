package com.lorvatix.mobile.abc.sipkeyboard.codes;

/**
 * Key modes (BaseKeyStyle.getMode) and page layout types. The input groups double as the modes of
 * their keys, and KeyType shares the function key values.
 */
public final class KeyCodes {
  public static final int KEYCODE_LETTER_KEYS = 1;
  public static final int KEYCODE_NUMBER_KEYS = 2;
  public static final int KEYCODE_SYMBOL_KEYS = 3;
  public static final int KEYCODE_DELETE_KEY = 4;
  /**
   * Switch and back keys: both move to the page named by their target.
   */
  public static final int KEYCODE_SWITCH_KEY = 5;
  /**
   * The capslock key switches between the small and capital page of one layout, so it is both
   * the shift key and the key that carries page state over.
   */
  public static final int KEYCODE_SHIFT_KEY = 7;
  public static final int KEYCODE_KEYBOARD_SWITCH_KEY = KEYCODE_SHIFT_KEY;
  public static final int KEYCODE_DONE_KEY = 9;
  public static final int KEYCODE_SPACE_KEY = 10;

  /**
   * Layout types of the pure digit pages and of the id-card and amount pages, whose tall keys
   * get half-scale icons.
   */
  public static final int PAGE_TYPE_A = 4;
  public static final int PAGE_TYPE_B = 5;

  private KeyCodes() {
  }
}
