/*
 * Keeps at most one Wi-Fi lock and one partial wake lock held through the single enum constant, so
 * every caller shares the same pair. lock takes the Wi-Fi lock and then the wake lock, and unlock
 * releases them in the same order. Each step is skipped when its field already shows the wanted
 * state, so repeated calls neither stack acquisitions nor release twice.
 */
package com.obvalin.teatalkavsdk;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import com.obvalin.enterprise.addin.log.Trace;

/**
 * Acquires and releases a wifi lock and a partial wake lock.
 */
public enum NetLocker
{
    INSTANCE;

    /**
     * Set just before acquire and cleared just after release; the null checks treat these fields
     * as the held flags.
     */
    WifiManager.WifiLock mWifi;
    PowerManager.WakeLock mWake;

    private void lockWake(Context context)
    {
        if (mWake != null)
        {
            return;
        }

        Trace.T();

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        mWake = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "NetLockerWake");

        mWake.acquire();
    }

    private void lockWifi(Context context)
    {
        if (mWifi != null)
        {
            return;
        }

        Trace.T();

        final WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        mWifi = wm.createWifiLock("NetLockerWifi");

        mWifi.acquire();
    }

    private void unlockWake()
    {
        if (null == mWake)
        {
            return;
        }

        Trace.T();

        mWake.release();
        mWake = null;
    }

    private void unlockWifi()
    {
        if (null == mWifi)
        {
            return;
        }

        Trace.T();

        mWifi.release();
        mWifi = null;
    }

    public void lock(Context context)
    {
        Trace.T();

        lockWifi(context);
        lockWake(context);
    }

    public void unlock(Context context)
    {
        Trace.T();

        unlockWifi();
        unlockWake();
    }
}
