package com.lorvatix.mobile.abc.sipkeyboard.types;

/**
 * Where a key sits in its row: first, inner or last. InputMode.fromCode turns it into the
 * anchor of the key's bubble.
 */
public final class KeyActionType {
  public static final int MODE_LOWER = 1;
  public static final int MODE_UPPER = 2;
  public static final int MODE_CAPS = 3;

  private static final int[] allValues = {
      MODE_LOWER, MODE_UPPER, MODE_CAPS
  };

  public static int[] values() {
    return allValues.clone();
  }

  private KeyActionType() {
  }
}
