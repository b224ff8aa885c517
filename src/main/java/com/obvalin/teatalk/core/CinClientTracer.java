package com.obvalin.teatalk.core;

import android.util.Log;

import com.dalnetix.cinclient.CinTracer;

/**
 * Tracer the application installs on the CIN client: protocol traces go to the Android log.
 */
public class CinClientTracer extends CinTracer
{
    private static final String TAG = "CinClient";

    @Override
    public void info(String message)
    {
        info(message, null);
    }

    @Override
    public void warn(String message)
    {
        warn(message, null);
    }

    @Override
    public void info(String message, Object instance)
    {
        Log.i(TAG, message + (instance != null ? " " + instance : ""));
    }

    @Override
    public void warn(String message, Object instance)
    {
        Log.w(TAG, message + (instance != null ? " " + instance : ""));
    }
}
