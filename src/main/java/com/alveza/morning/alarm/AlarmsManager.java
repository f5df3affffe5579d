/*
 * Keeps a repeating in-process timer and a one-shot system alarm running so that an ImManager's
 * checkStates is called periodically. regNextAlarm is the entry point: it cancels everything
 * through clear, starts a fresh Timer, keeps the last non-null manager it was given, and sets an
 * RTC_WAKEUP alarm one minute ahead. clear cancels the timer, its task and the pending alarm. Both
 * methods rebuild the same broadcast PendingIntent, and the single instance is created lazily by
 * the nested holder class.
 */
package com.alveza.morning.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.alveza.im.mamager.ImManager;
import com.alveza.morning.App;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class AlarmsManager {
	/**
	 * Milliseconds, used as both the first delay and the repeat period: 12000 means the first
	 * check runs after 12 s and then every 12 s.
	 */
	private long time = 12000;
	private Timer timer;
	private TimerTask timerTask;
	private ImManager manager = null;

	public static AlarmsManager getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private AlarmsManager() {
	}

	public void setTask() {
		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				if (manager != null)
					manager.checkStates();
			}
		};
		timer.schedule(timerTask, time, time);
	}

	public void clear() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		AlarmManager am = (AlarmManager) App.getInstance().getSystemService(
				Context.ALARM_SERVICE);
		// The cancel matches the alarm set in regNextAlarm because getPendingIntent rebuilds an
		// intent with the same action and request code 100.
		am.cancel(getPendingIntent());
	}

	private PendingIntent getPendingIntent() {
		Intent intent = new Intent();
		intent.setAction("cn.lyl.alarm");
		PendingIntent pi = PendingIntent.getBroadcast(App.getInstance(), 100,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		return pi;
	}

	public void regNextAlarm(ImManager _manager) {
		clear();
		setTask();
		// A null argument keeps the manager stored by an earlier call, so re-arming with null
		// keeps checking the same manager.
		if (_manager != null)
			this.manager = _manager;
		AlarmManager am = (AlarmManager) App.getInstance().getSystemService(
				Context.ALARM_SERVICE);
		// 设定一个alarm的下一次时间为1分钟后
		long next = new Date().getTime() + 60 * 1000;
		PendingIntent pi = getPendingIntent();
		am.set(AlarmManager.RTC_WAKEUP, next, pi);
	}

	private static class SingletonHolder {
		public static final AlarmsManager INSTANCE = new AlarmsManager();

	}
}
