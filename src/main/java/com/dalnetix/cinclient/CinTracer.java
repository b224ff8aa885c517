package com.dalnetix.cinclient;

/**
 * Receives the protocol stack's trace output. Subclasses decide where it goes; print and println
 * write to the console.
 */
public abstract class CinTracer
{
    public abstract void info(String message);

    public abstract void warn(String message);

    public abstract void info(String message, Object instance);

    public abstract void warn(String message, Object instance);

    protected void print(String text)
    {
        System.out.print(text);
    }

    protected void println(String text)
    {
        System.out.println(text);
    }
}
