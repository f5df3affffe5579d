// Stand-in for LitePal's org.litepal.util.LogUtil.
package org.litepal.util;

import android.util.Log;

public final class LogUtil {

    private LogUtil() {
    }

    /**
     * Logs every call; LitePal's checks its log level first.
     */
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
