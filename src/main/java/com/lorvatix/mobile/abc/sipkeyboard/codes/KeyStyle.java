/*
 * Extends the shared key settings with a name, an integer state and the names of a key's normal
 * and highlighted images. applyType chooses those image names from the keyboard type and the key's
 * mode, so setMode must come first.
 */
package com.lorvatix.mobile.abc.sipkeyboard.codes;

import com.lorvatix.mobile.abc.sipkeyboard.SIPKeyboardType;

public final class KeyStyle extends BaseKeyStyle {
  private String name;
  private String normalImage;
  private String highlightImage;
  private int state;

  public final String getName() {
    return name;
  }

  public final void setState(int state) {
    this.state = state;
  }

  public final void applyType(SIPKeyboardType type) {
    int mode = getMode();
    String normalImage;
    String highlightImage;
    // Every type other than QWERT_KEYBOARD takes the digit images. A null type throws
    // NullPointerException here.
    switch (type) {
      default:
        if (mode == KeyType.DELETE) {
          normalImage = "digit_delete_normal";
          highlightImage = "digit_delete_highlight";
        } else {
          if (mode != KeyType.DONE) {
            // A mode with no image returns without touching either field, so earlier image names
            // stay.
            return;
          }
          normalImage = "digit_done_normal";
          highlightImage = "digit_done_highlight";
        }
        break;
      case QWERT_KEYBOARD:
        if (mode == KeyType.DELETE) {
          normalImage = "complete_delete_normal";
          highlightImage = "complete_delete_highlight";
        } else if (mode == KeyType.CAPS_LOCK) {
          normalImage = "complete_capslock_normal";
          highlightImage = "complete_capslock_highlight";
        } else if (mode == KeyType.DONE) {
          normalImage = "complete_done_normal";
          highlightImage = "complete_done_highlight";
        } else {
          if (mode != KeyType.SPACE) {
            return;
          }
          // For example, a QWERT_KEYBOARD key in SPACE mode gets "space_logo" for both states.
          normalImage = "space_logo";
          highlightImage = "space_logo";
        }
        break;
    }
    setNormalImage(normalImage);
    setHighlightImage(highlightImage);
  }

  public final void setName(String name) {
    this.name = name;
  }

  public final String getNormalImage() {
    return normalImage;
  }

  public final void setNormalImage(String normalImage) {
    this.normalImage = normalImage;
  }

  public final String getHighlightImage() {
    return highlightImage;
  }

  public final void setHighlightImage(String highlightImage) {
    this.highlightImage = highlightImage;
  }

  public final int getState() {
    return state;
  }
}
