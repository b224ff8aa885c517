package com.lorvatix.mobile.abc.sipkeyboard.codes;

/**
 * Key modes as the drawing and image code names them; the values are those of KeyCodes.
 */
public final class KeyType {
  public static final int DELETE = KeyCodes.KEYCODE_DELETE_KEY;
  public static final int DONE = KeyCodes.KEYCODE_DONE_KEY;
  public static final int CAPS_LOCK = KeyCodes.KEYCODE_SHIFT_KEY;
  public static final int SPACE = KeyCodes.KEYCODE_SPACE_KEY;
  /**
   * The space key's logo sits in its bottom-right corner.
   */
  public static final int ALIGN_END = KeyCodes.KEYCODE_SPACE_KEY;
  /**
   * Only the delete key repeats while held.
   */
  public static final int LONG_PRESS = KeyCodes.KEYCODE_DELETE_KEY;

  private KeyType() {
  }
}
