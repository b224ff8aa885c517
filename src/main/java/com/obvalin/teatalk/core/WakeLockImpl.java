/*
 * Adapts an Android PowerManager.WakeLock to the client library's ICinWakeLock interface by
 * delegating each call to the wrapped lock.
 */
package com.obvalin.teatalk.core;

import android.os.PowerManager;

import com.dalnetix.cinclient.ICinWakeLock;

/**
 * android下实现心跳Wakelock唤醒锁
 */
public class WakeLockImpl implements ICinWakeLock {
  
  private PowerManager.WakeLock mWakeLock;
  
  public WakeLockImpl(PowerManager.WakeLock lock) {
    mWakeLock = lock;
  }

  /*
   * 请求获得心跳唤醒锁
   */
  public void acquire() {
      mWakeLock.acquire();
  }

  /*
   * 是否已获得心跳唤醒锁
   */
  public boolean isHeld() {
    return mWakeLock.isHeld();
  }

  /*
   * 释放心跳唤醒锁
   */
  public void release() {
      // Releasing only while the lock is held avoids PowerManager's exception when a lock is
      // released more often than it was acquired.
      if ((mWakeLock != null) && (mWakeLock.isHeld())) {
          mWakeLock.release();
      }
  }
  
  public void acquire(long timeout) {
      mWakeLock.acquire(timeout);
  }

}
