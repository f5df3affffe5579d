/*
 * Debug logging helper whose DEBUG flag is a compile-time constant set to true, so d always
 * forwards to Log.d.
 */
package com.alveza.data.core.http.util;

import android.util.Log;

public class LogUtil {
    private static final boolean DEBUG = true;

    public static void d(String tag, String info) {
        if (DEBUG) {
            Log.d(tag, info);
        }
    }

}
