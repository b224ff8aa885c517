/*
 * Holds the layout, text, shadow and timing settings of one keyboard key as plain mutable fields,
 * which KeyStyle and KeyRepeatState inherit. Apart from setters and getters, the only logic is
 * setTypefaceName, which derives the typeface from a dash-separated name. The constructor is
 * package-private, so only classes in this package can create instances. It sets offset to {0.0,
 * 0.0}, both typefaces to Typeface.DEFAULT and the layout type to LayoutType.SINGLE, and every
 * other field keeps Java's zero default, so a value never set reads back as 0, 0.0 or null.
 */
package com.lorvatix.mobile.abc.sipkeyboard.codes;

import android.graphics.Typeface;

public class BaseKeyStyle {
  private int index;
  private int gridColumns;

  private int rowSpan;
  private int colSpan;

  private int repeatLimit;

  private double shadowRadius;
  private double shadowOffset;

  private int column;
  private double letterSpacing;

  private double cornerRadius;
  private double minSize;
  private double width;
  private int gravity;
  private double height;
  private int duration;
  private Typeface typeface;
  private Typeface fallbackTypeface;
  private double textSize;
  private String[] labels;

  /**
   * KeyStyle.applyType compares this with KeyType constants such as DELETE, DONE, CAPS_LOCK and
   * SPACE to pick the key's image names, so it must be set before that call.
   */
  private int mode;
  private int priority;
  /**
   * Holds a LayoutType constant, and the constructor starts it at SINGLE.
   */
  private int layoutType;

  private double scale;
  private double alpha;
  /**
   * Never null, because it starts as a two-element array and setOffset ignores null.
   */
  private double[] offset;

  BaseKeyStyle() {
    this.offset = new double[]{0.0, 0.0};
    // Both typefaces start as the platform default, so both getters return a usable typeface even
    // if no name is ever applied.
    this.fallbackTypeface = this.typeface = Typeface.DEFAULT;
    this.layoutType = LayoutType.SINGLE;
  }

  public final String[] getLabels() {
    return this.labels;
  }

  public final void setTextSize(double textSize) {
    this.textSize = textSize;
  }

  public final void setTypeface(Typeface typeface) {
    this.typeface = typeface;
  }

  public final void setOffset(double[] offset) {
    // Null is ignored, and the current offset stays. A non-null array is stored by reference and
    // not copied, so the caller's later edits to it show through getOffset.
    if (offset == null) {
      return;
    }

    this.offset = offset;
  }

  public final void setLabels(String[] labels) {
    this.labels = labels;
  }

  public final void setCornerRadius(double cornerRadius) {
    this.cornerRadius = cornerRadius;
  }

  public final void setShadowRadius(double shadowRadius) {
    this.shadowRadius = shadowRadius;
  }

  public final void setMode(int mode) {
    this.mode = mode;
  }

  public final void setShadowOffset(double shadowOffset) {
    this.shadowOffset = shadowOffset;
  }

  public final void setGridColumns(int gridColumns) {
    this.gridColumns = gridColumns;
  }

  // Only the default or default-bold typeface is used; the created one is just a check.
  public final void setTypefaceName(String typefaceName) {
    if (typefaceName != null) {
      // For example, "serif-bold" splits into ["serif", "bold"], which gives Typeface.BOLD and
      // then DEFAULT_BOLD if Typeface.create returns non-null. "serif-light" gives DEFAULT. Both
      // "serif" and "a-b-bold" do not have exactly two parts, so the typeface is left as it was.
      String[] parts = typefaceName.split("-");
      int fontStyle = Typeface.NORMAL;

      if (parts.length > 1 && parts[1].equals("bold")) {
        fontStyle = Typeface.BOLD;
      }

      Typeface created = Typeface.create(typefaceName, fontStyle);
      if (created != null) {
        if (parts.length == 2) {
          if (parts[1].equals("bold")) {
            this.typeface = Typeface.DEFAULT_BOLD;
          } else {
            this.typeface = Typeface.DEFAULT;
          }
        }
      }
    }
  }

  public final int getMode() {
    return this.mode;
  }

  public final void setMinSize(double minSize) {
    this.minSize = minSize;
  }

  public final void setRepeatLimit(int repeatLimit) {
    this.repeatLimit = repeatLimit;
  }

  public final int getRepeatLimit() {
    return this.repeatLimit;
  }

  public final void validateTypeface(String typefaceName) {
    if (Typeface.create(typefaceName, Typeface.NORMAL) != null) {
      this.fallbackTypeface = this.fallbackTypeface;
    }
  }

  public final double getTextSize() {
    return this.textSize;
  }

  public final void setHeight(double height) {
    this.height = height;
  }

  public final void setIndex(int index) {
    this.index = index;
  }

  public final double getCornerRadius() {
    return this.cornerRadius;
  }

  public final void setWidth(double width) {
    this.width = width;
  }

  public final void setColumn(int column) {
    this.column = column;
  }

  public final double getShadowRadius() {
    return this.shadowRadius;
  }

  public final void setLetterSpacing(double letterSpacing) {
    this.letterSpacing = letterSpacing;
  }

  public final void setRowSpan(int rowSpan) {
    this.rowSpan = rowSpan;
  }

  public final double getShadowOffset() {
    return this.shadowOffset;
  }

  public final void setScale(double scale) {
    this.scale = scale;
  }

  public final void setColSpan(int colSpan) {
    this.colSpan = colSpan;
  }

  public final int getIndex() {
    return this.index;
  }

  public final void setAlpha(double alpha) {
    this.alpha = alpha;
  }

  public final void setGravity(int gravity) {
    this.gravity = gravity;
  }

  public final int getColumn() {
    return this.column;
  }

  public final void setDuration(int duration) {
    this.duration = duration;
  }

  public final int getRowSpan() {
    return this.rowSpan;
  }

  public final void setPriority(int priority) {
    this.priority = priority;
  }

  public final int getColSpan() {
    return this.colSpan;
  }

  public final void setLayoutType(int layoutType) {
    this.layoutType = layoutType;
  }

  public final double getMinSize() {
    return this.minSize;
  }

  public final Typeface getTypeface() {
    return this.typeface;
  }

  public final int getGravity() {
    return this.gravity;
  }

  public final double getHeight() {
    return this.height;
  }

  public final double getWidth() {
    return this.width;
  }

  public final int getDuration() {
    return this.duration;
  }

  public final double[] getOffset() {
    return this.offset;
  }

  public final int getPriority() {
    return this.priority;
  }

  public final double getLetterSpacing() {
    return this.letterSpacing;
  }

  public final Typeface getFallbackTypeface() {
    return this.fallbackTypeface;
  }

  public final double getScale() {
    return this.scale;
  }

  public final double getAlpha() {
    return this.alpha;
  }

  public final int getLayoutType() {
    return this.layoutType;
  }

}
