package com.lorvatix.mobile.abc.sipkeyboard.types;

/**
 * Ordinal codes, first to tenth.
 */
public final class KeyCodeType {
  public static final int FIRST = 1;
  public static final int SECOND = 2;
  public static final int THIRD = 3;
  public static final int FOURTH = 4;
  public static final int FIFTH = 5;
  public static final int SIXTH = 6;
  public static final int SEVENTH = 7;
  public static final int EIGHTH = 8;
  public static final int NINTH = 9;
  public static final int TENTH = 10;

  private static final int[] allValues = {
      FIRST, SECOND, THIRD, FOURTH, FIFTH, SIXTH, SEVENTH, EIGHTH, NINTH, TENTH
  };

  public static int[] values() {
    return allValues.clone();
  }

  private KeyCodeType() {
  }
}
