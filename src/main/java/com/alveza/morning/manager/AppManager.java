/*
 * Single shared instance whose exit call closes the app by finishing every activity that
 * ActivitysHelper still tracks, newest first.
 */
package com.alveza.morning.manager;

import android.content.Context;

import com.alveza.morning.utils.ActivitysHelper;

/**
 * 应用退出管理
 */
public class AppManager {

    private static final AppManager INSTANCE = new AppManager();

    private AppManager() {
    }

    public static AppManager getInstance() {
        return INSTANCE;
    }

    /**
     * 退出应用：关闭所有已打开的Activity
     */
    public void AppExit(Context context) {
        ActivitysHelper.getInstance().finishAllActivity();
    }
}
