/*
 * Console tracer: each call prints a level tag, then the message and the instance's toString() on
 * separate lines, skipping whichever is null. The one-argument forms delegate to the two-argument
 * ones, which are synchronized, so calls on the same tracer do not interleave their lines.
 */
package com.dalnetix.cinclient;

/**
 * 实现一个简单的跟踪器， 该跟踪器将所有信息输出到控制台。
 */
public class CinDebugTracer extends CinTracer
{
    /*
     * (non-Javadoc)
     * 
     * @see com.dalnetix.cinclient.CinTracer#info(java.lang.String)
     */
    @Override
    public void info(String message)
    {
        // Passes null as the instance, so only the tag and the message are printed.
        info(message, null);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dalnetix.cinclient.CinTracer#warn(java.lang.String)
     */
    @Override
    public void warn(String message)
    {
        warn(message, null);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dalnetix.cinclient.CinTracer#info(java.lang.String, java.lang.Object)
     */
    @Override
    public synchronized void info(String message, Object instance)
    {
        print("[INFO] ");
        if (message != null)
            println(message);
        if (instance != null)
            println(instance.toString());
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.dalnetix.cinclient.CinTracer#warn(java.lang.String, java.lang.Object)
     */
    @Override
    public synchronized void warn(String message, Object instance)
    {
        print("[WARN] ");
        if (message != null)
            println(message);
        if (instance != null)
            println(instance.toString());
    }

}
