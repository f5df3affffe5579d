/*
 * Implements press-twice-to-exit. The first call sets a static flag and shows a hint, and a Timer
 * clears the flag 2 seconds later. A second call inside that window exits the whole app through
 * AppManager.
 */
package com.alveza.morning.utils;

import android.app.Activity;

import com.alveza.morning.App;
import com.alveza.morning.manager.AppManager;

import java.util.Timer;
import java.util.TimerTask;

public class ExitUtil {

    private static boolean isExit = false;

    public static void exitForDoubleClick(Activity activity) {
        if (!isExit) {
            isExit = true;
            ToastUtils.showShort(activity, "再按一次退出程序");
            Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false; // 取消退出
                }
            }, 2000); // 2秒后重置退出标志
        } else {
            exit(activity);
        }
    }

    public static void exit(Activity activity) {
        AppManager.getInstance().AppExit(App.getInstance());
    }
}
