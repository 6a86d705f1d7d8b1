/*
 * Wraps android.util.Log so every SDK message carries one tag to filter on.
 */
package com.baidu.batsdk.b;

import android.util.Log;

/**
 * The report SDK's log, under the tag "BatSDK".
 */
public final class Logger {

    private static final String TAG = "BatSDK";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    /**
     * The throwable is passed on so Log prints its stack trace.
     */
    public static void error(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }
}
