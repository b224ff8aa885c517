/*
 * Defines three int input modes and turns a KeyActionType code into one of them through
 * InputModeSwitchMap.
 */
package com.lorvatix.mobile.abc.sipkeyboard.codes;

public final class InputMode {
  public static final int MODE_LOWER = 1;
  public static final int MODE_UPPER = 2;
  public static final int MODE_CAPS = 3;

  private static final int[] modeValues = {
      MODE_LOWER, MODE_UPPER, MODE_CAPS
  };

  // Maps a KeyActionType value to the matching input mode.
  public static int fromCode(int inputMode) {
    // Code 0 is handled first because it would index slot -1. Other codes must lie between 1 and
    // the KeyActionType count. Unmapped codes give MODE_UPPER.
    if (inputMode == 0) {
      return MODE_UPPER;
    }
    int mode;
    switch (InputModeSwitchMap.map[inputMode - 1]) {
      case 1:
        mode = MODE_LOWER;
        break;
      case 2:
        mode = MODE_CAPS;
        break;
      default:
        mode = MODE_UPPER;
        break;
    }
    return mode;
  }

  public static int[] values() {
    // Returns a copy, so callers cannot alter the stored array.
    return modeValues.clone();
  }

  private InputMode() {
  }
}
