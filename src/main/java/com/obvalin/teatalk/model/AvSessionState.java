/*
 * Tracks an integer state and the one before it, and both start at -1 until setState is first
 * called.
 */
package com.obvalin.teatalk.model;

public class AvSessionState {

  private int mCurrentState = -1;
  private int mPreviousState = -1;

  public int getPreviousState() {
    return mPreviousState;
  }

  public int getState() {
    return mCurrentState;
  }

  /** 当前是否处于正常连接-通话状态 */
  public boolean isConnected() {
    return mCurrentState == 3 || mCurrentState == 4;
  }

  public void setState(int state) {
    // The old value must be saved before it is overwritten, or the previous state would be lost.
    mPreviousState = mCurrentState;
    mCurrentState = state;
  }

}
