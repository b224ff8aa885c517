package com.dalnetix.cinclient;

/**
 * Tracer that drops everything; the stack skips building trace text when it is installed.
 */
public class CinEmptyTracer extends CinTracer
{
    @Override
    public void info(String message)
    {
    }

    @Override
    public void warn(String message)
    {
    }

    @Override
    public void info(String message, Object instance)
    {
    }

    @Override
    public void warn(String message, Object instance)
    {
    }
}
