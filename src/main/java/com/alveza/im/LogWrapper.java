/*
 * Static logging helpers that write under the fixed tag "IM>" only when Constants.DEV_MODE is set;
 * a tag argument becomes a prefix of the message.
 */
package com.alveza.im;

import android.util.Log;

import com.alveza.im.config.Constants;

public class LogWrapper {
    private static final String TAG = "IM>";

    public static void d(String message) {
        if (Constants.DEV_MODE) {
            Log.d(TAG, message);
        }
    }
    public static void d(String tag, String message) {
        if (Constants.DEV_MODE) {
            Log.d(TAG, tag + message);
        }
    }

    public static void d(String tag, String message, Object... values) {
        if (Constants.DEV_MODE) {
            // Tag and message are joined before formatting, so a % in the tag is also read as a
            // format specifier.
            Log.d(TAG, String.format(tag + message, values));
        }
    }

    public static void e(String message) {
        if (Constants.DEV_MODE) {
            Log.d(TAG, message);
        }
    }
}
