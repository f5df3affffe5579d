/*
 * Thin wrappers over android.util.Log with a fixed default tag. Debug and info output is gated by
 * a constant flag, while error output is not. String.valueOf turns a null message into the text
 * "null".
 */
package com.alveza.morning.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "morning";
    private static final boolean DEBUG = true;

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (DEBUG) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
