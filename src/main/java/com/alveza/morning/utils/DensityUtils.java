/*
 * Converts dp to pixels by delegating to ScreenTools.dip2px.
 */
package com.alveza.morning.utils;

import android.content.Context;

public class DensityUtils {

    public static int dp2px(Context context, int dp) {
        return ScreenTools.dip2px(context, dp);
    }
}
