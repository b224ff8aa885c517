/*
 * Adds repeat tracking to the shared key settings: a count, an interval, a repeating flag and a
 * timestamp. Each is set and read on its own, with no check or reset linking them. A field that is
 * never set reads as 0 or false.
 */
package com.lorvatix.mobile.abc.sipkeyboard.codes;

public final class KeyRepeatState extends BaseKeyStyle {
  private int repeatCount;
  private int repeatInterval;
  private boolean repeating;
  private long timestamp;

  public final int getRepeatCount() {
    return repeatCount;
  }

  public final void setRepeatCount(int repeatCount) {
    this.repeatCount = repeatCount;
  }

  public final void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }

  public final void setRepeating(boolean repeating) {
    this.repeating = repeating;
  }

  public final int getRepeatInterval() {
    return repeatInterval;
  }

  public final void setRepeatInterval(int repeatInterval) {
    this.repeatInterval = repeatInterval;
  }

  public final boolean isRepeating() {
    return repeating;
  }

  public final long getTimestamp() {
    return timestamp;
  }
}
