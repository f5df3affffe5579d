/*
 * Converts between dip and physical pixels using the display density, and reads the pixel width of
 * an activity's default display.
 */
package com.alveza.morning.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenTools {

    public static int dip2px(Context context, int dip) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest for non-negative input; e.g. 11 dip at
        // density 1.5 gives 16.5 + 0.5 = 17.
        return (int) (dip * density + 0.5f);
    }

    public static int px2dip(Context context, int px) {
        float density = context.getResources().getDisplayMetrics().density;
        // Same rounding in reverse; e.g. 25 px at density 2 gives 12.5 + 0.5 = 13.
        return (int) (px / density + 0.5f);
    }

    public static int getScreenWidth(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }
}
