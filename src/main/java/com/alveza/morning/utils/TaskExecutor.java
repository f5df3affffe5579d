/*
 * Posts a task to App.mainHandle to run after the given delay in milliseconds.
 */
package com.alveza.morning.utils;

import com.alveza.morning.App;

public class TaskExecutor {

    public static void scheduleTaskOnUiThread(long delayMillis, Runnable task) {
        App.mainHandle.postDelayed(task, delayMillis);
    }
}
