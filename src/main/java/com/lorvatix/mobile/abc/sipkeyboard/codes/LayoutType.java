/*
 * Int constants for a key's layout type, with SINGLE as BaseKeyStyle's default.
 */
package com.lorvatix.mobile.abc.sipkeyboard.codes;

public final class LayoutType {
  public static final int SINGLE = 1;
  public static final int DOUBLE = 2;

  private static final int[] allValues = {
      SINGLE, DOUBLE
  };

  private LayoutType() {
  }
}
