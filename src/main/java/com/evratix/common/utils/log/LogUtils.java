/*
 * Forwards to android.util.Log at debug, error and warning levels. String.valueOf makes a null
 * message log as "null". d(Throwable) uses the throwable's own text as the message and also passes
 * the throwable for its stack trace.
 */
package com.evratix.common.utils.log;

import android.util.Log;

/**
 * Log shortcuts under the tag "LogUtils" unless one is given.
 */
public class LogUtils {

    private static final String TAG = "LogUtils";

    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void d(Throwable e) {
        Log.d(TAG, String.valueOf(e), e);
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void e(Throwable e, String message) {
        Log.e(TAG, String.valueOf(message), e);
    }

    public static void w(String message) {
        Log.w(TAG, String.valueOf(message));
    }
}
