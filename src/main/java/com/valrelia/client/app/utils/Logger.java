/*
 * Thin wrappers over android.util.Log with a default tag of pinche. String.valueOf turns a null
 * message into the text "null", so Log never receives null.
 */
package com.valrelia.client.app.utils;

import android.util.Log;

/**
 * 日志
 */
public class Logger {

    private static final String TAG = "pinche";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
