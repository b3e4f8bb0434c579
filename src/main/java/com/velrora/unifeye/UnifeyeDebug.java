package com.velrora.unifeye;

import android.util.Log;

/**
 * Log output of the Unifeye wrapper classes, all under one tag.
 */
public final class UnifeyeDebug
{
    private static final String TAG = "Unifeye";

    /**
     * Logs at DEBUG priority.
     */
    public static void log(String message)
    {
        log(Log.DEBUG, message);
    }

    /**
     * priority is one of the android.util.Log levels, e.g. Log.ERROR (6).
     */
    public static void log(int priority, String message)
    {
        Log.println(priority, TAG, message);
    }

    public static void printStackTrace(int priority, Exception e)
    {
        Log.println(priority, TAG, Log.getStackTraceString(e));
    }
}
