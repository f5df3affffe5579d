/*
 * Applies the left-slide animation pair for opening a page. overridePendingTransition exists only
 * on Activity, so any other Context is ignored.
 */
package com.alveza.morning.utils;

import android.app.Activity;
import android.content.Context;

import com.alveza.morning.R;

public class AnimationUtils {

    /**
     * 打开新页面的切换动画，同 BaseActivity.onGoTransition()
     */
    public static void toTransitionAnim(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
        }
    }
}
