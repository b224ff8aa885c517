/*
 * Maps each KeyCodeType constant from FIRST to TENTH to a case number from 1 to 10, stored at
 * index code minus one. The array is sized by the number of KeyCodeType values, and unfilled slots
 * stay 0. Each assignment has its own try, so a NoSuchFieldError on one constant leaves only that
 * slot at 0 and the others are still filled.
 */
package com.lorvatix.mobile.abc.sipkeyboard.codes;

import com.lorvatix.mobile.abc.sipkeyboard.types.KeyCodeType;

final class KeyCodeSwitchMap {
  static final int[] map = new int[KeyCodeType.values().length];

  static {
    try {
      map[KeyCodeType.FIRST - 1] = 1;
    } catch (NoSuchFieldError ignored) {
    }
    try {
      map[KeyCodeType.SECOND - 1] = 2;
    } catch (NoSuchFieldError ignored) {
    }
    try {
      map[KeyCodeType.THIRD - 1] = 3;
    } catch (NoSuchFieldError ignored) {
    }
    try {
      map[KeyCodeType.FOURTH - 1] = 4;
    } catch (NoSuchFieldError ignored) {
    }
    try {
      map[KeyCodeType.FIFTH - 1] = 5;
    } catch (NoSuchFieldError ignored) {
    }
    try {
      map[KeyCodeType.SIXTH - 1] = 6;
    } catch (NoSuchFieldError ignored) {
    }
    try {
      map[KeyCodeType.SEVENTH - 1] = 7;
    } catch (NoSuchFieldError ignored) {
    }
    try {
      map[KeyCodeType.EIGHTH - 1] = 8;
    } catch (NoSuchFieldError ignored) {
    }
    try {
      map[KeyCodeType.NINTH - 1] = 9;
    } catch (NoSuchFieldError ignored) {
    }
    try {
      map[KeyCodeType.TENTH - 1] = 10;
    } catch (NoSuchFieldError ignored) {
    }
  }
}
