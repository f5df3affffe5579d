package com.alveza.morning.qrcodescan;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

/**
 * Static helper only; it holds no state.
 */
public class RunTask {

    // Currently does nothing with the task.
    @SuppressLint("NewApi")
    public static void execAsync(AsyncTask<?, ?, ?> asyncTask) {
    }

}
