/*
 * Extends LnkBean with the scan screen's display options: a title and tip that replace the layout
 * text when non-empty, and whether the share button is shown.
 */
package com.galvenex.xyzw.utils.scan;

import com.galvenex.xyzw.utils.shortcut.LnkBean;

public class ScanRequest extends LnkBean {
  private String title;
  private String tip;
  private boolean moreShowed;

  public String getTip() {
    return tip;
  }

  public String getTitle() {
    return title;
  }

  public boolean isMoreShowed() {
    return moreShowed;
  }

  public void setMoreShowed(boolean moreShowed) {
    this.moreShowed = moreShowed;
  }

  public void setTip(String tip) {
    this.tip = tip;
  }

  public void setTitle(String title) {
    this.title = title;
  }
}
