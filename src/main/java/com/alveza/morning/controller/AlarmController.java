/*
 * Schedules and cancels repeating wall-clock alarms that broadcast to PeriodAlarm, carrying a plan
 * id and, in one overload, a reminder title. Callers get the single instance through getInstance.
 * Alarms are keyed by the request code, so the reqCode given to addPeriodAlarm is the one
 * removeAlarm needs to cancel that alarm.
 */
package com.alveza.morning.controller;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.alveza.data.core.http.util.LogUtil;
import com.alveza.morning.broadcast.PeriodAlarm;

import java.util.Calendar;

public class AlarmController {

    private static final String TAG = AlarmController.class.getSimpleName();

    private AlarmController() {
    }

    /**
     * Returns the one shared instance, built when SingleHelper is first loaded; JVM class
     * initialization ensures it is created only once even with concurrent callers.
     */
    public static AlarmController getInstance() {
        return SingleHelper.instance;
    }

    /**
     * startTimeStamp is epoch milliseconds and interval is the repeat period in milliseconds; for
     * example, an 08:00 start with interval 86400000 fires every day at 08:00. RTC_WAKEUP wakes
     * the device when each alarm is due.
     */
    public void addPeriodAlarm(Context context, long startTimeStamp, long interval, int reqCode, long planId) {
        LogUtil.d(TAG, "设置了一个Alarm");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startTimeStamp);
        Intent intent = new Intent(context, PeriodAlarm.class);
        intent.putExtra("planId", planId);
        // FLAG_UPDATE_CURRENT reuses any existing PendingIntent for the same reqCode and
        // overwrites its extras, so calling again with the same reqCode replaces the earlier alarm
        // and its planId instead of adding a second alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, reqCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.setRepeating(AlarmManager.RTC_WAKEUP, startTimeStamp, interval, pendingIntent);
    }

    public void addPeriodAlarm(Context context, long startTimeStamp, long interval, int reqCode, long planId, String remindTitle) {
        LogUtil.d(TAG, "设置了一个Alarm");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startTimeStamp);
        Intent intent = new Intent(context, PeriodAlarm.class);
        intent.putExtra("planId", planId);
        // The desc extra is added only for a non-null title, so otherwise the receiver finds no
        // desc key at all.
        if(remindTitle != null) {
            intent.putExtra("desc", remindTitle);
        }
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, reqCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.setRepeating(AlarmManager.RTC_WAKEUP, startTimeStamp, interval, pendingIntent);
    }

    public void removeAlarm(Context context, int reqCode) {
        // An intent without extras is enough to match, because PendingIntent equality ignores
        // extras; this finds the alarm set by either overload with the same reqCode.
        Intent intent = new Intent(context, PeriodAlarm.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, reqCode, intent, 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
    }

    private static class SingleHelper {
        public static AlarmController instance = new AlarmController();
    }
}
