/*
 * Tells whether this app's process is in the foreground by scanning ActivityManager's running
 * processes. checkTask, meant for an activity's onStop, only writes a debug log when the answer is
 * background.
 */
package com.alveza.morning.manager;

import android.app.ActivityManager;
import android.content.Context;

import com.alveza.morning.App;
import com.alveza.morning.utils.LogUtils;

import java.util.List;

/**
 * 应用前后台状态
 */
public class TaskManager {

    private static final String TAG = TaskManager.class.getSimpleName();

    private static final TaskManager INSTANCE = new TaskManager();

    private TaskManager() {
    }

    public static TaskManager getInstance() {
        return INSTANCE;
    }

    /**
     * Activity onStop 时检查应用是否已退到后台
     */
    public void checkTask() {
        if (isApplicationBroughtToBackground(App.getInstance())) {
            LogUtils.d(TAG, "application brought to background");
        }
    }

    /**
     * 应用是否不在前台
     */
    public static boolean isApplicationBroughtToBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            // Only a process whose name equals the package name matches, so the main process
            // decides the result; a process named with a suffix such as "pkg:remote" is skipped.
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.equals(context.getPackageName())) {
                    return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        // A null process list, or no matching process, also counts as background.
        return true;
    }
}
