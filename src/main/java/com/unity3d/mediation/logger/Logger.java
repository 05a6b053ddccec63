/*
 * Static wrappers over android.util.Log under one fixed tag; info, debug and error map to Log.i,
 * Log.d and Log.e, and severe also logs the throwable.
 */
package com.unity3d.mediation.logger;

import android.util.Log;

public final class Logger {
    private static final String TAG = "UnityMediation";

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void severe(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }
}
