package com.dalnetix.cinclient;

/**
 * Wake lock held by the client while it must keep the device awake.
 */
public interface ICinWakeLock
{
    void acquire();

    void acquire(long timeout);

    boolean isHeld();

    void release();
}
