/*
 * Turns an alarm broadcast into an AlarmActivity launch. It forwards planId (0 when absent), the
 * optional description, whether TaskManager reports the app as in the background, and the current
 * time in milliseconds.
 */
package com.alveza.morning.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alveza.morning.config.Parameters;
import com.alveza.morning.manager.TaskManager;
import com.alveza.morning.view.activity.AlarmActivity;

public class PeriodAlarm extends BroadcastReceiver {

    private static String TAG = PeriodAlarm.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        long planId = intent.getLongExtra("planId", 0);
        String desc = intent.getStringExtra(Parameters.PARAM_DESC);

        Intent myIntent = new Intent(context, AlarmActivity.class);
        // NEW_TASK is needed because the activity is started from a receiver's Context, not from
        // an Activity.
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        myIntent.putExtra("planId", planId);
        // The description extra is copied only when the broadcast carried one.
        if (desc != null) {
            myIntent.putExtra(Parameters.PARAM_DESC, desc);
        }
        if (TaskManager.isApplicationBroughtToBackground(context)) {
            myIntent.putExtra("isBackRun", true);
        } else {
            myIntent.putExtra("isBackRun", false);
        }
        myIntent.putExtra("time", System.currentTimeMillis());
        context.startActivity(myIntent);
    }
}
