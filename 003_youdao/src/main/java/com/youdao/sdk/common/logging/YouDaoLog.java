/*
 * Forwards each message to android.util.Log at the matching level under one fixed tag, so all SDK
 * output can be filtered by that tag alone. Each level also has a form that appends a throwable's
 * stack trace to the entry.
 */
package com.youdao.sdk.common.logging;

import android.util.Log;

/**
 * The SDK's one log, used by every part under the tag "YouDaoSDK".
 */
public class YouDaoLog {

    private static final String TAG = "YouDaoSDK";

    public static void v(String message) {
        Log.v(TAG, message);
    }

    /**
     * Passing the throwable lets Log print its stack trace under the same tag.
     */
    public static void v(String message, Throwable throwable) {
        Log.v(TAG, message, throwable);
    }

    /**
     * Debug level; Stats sends each of its usage records through this method.
     */
    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void d(String message, Throwable throwable) {
        Log.d(TAG, message, throwable);
    }

    public static void i(String message) {
        Log.i(TAG, message);
    }

    public static void i(String message, Throwable throwable) {
        Log.i(TAG, message, throwable);
    }

    public static void w(String message) {
        Log.w(TAG, message);
    }

    public static void w(String message, Throwable throwable) {
        Log.w(TAG, message, throwable);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void e(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }
}
