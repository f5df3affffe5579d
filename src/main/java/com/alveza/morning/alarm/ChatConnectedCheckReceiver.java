/*
 * Re-arms the one-minute alarm and the check timer on each broadcast, passing null so the stored
 * manager stays in use.
 */
package com.alveza.morning.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ChatConnectedCheckReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		//手动alarm，一次调用一次，所以启动下一个
		AlarmsManager.getInstance().regNextAlarm(null);
	}

}
