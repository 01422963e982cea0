/*
 * After boot completes, schedules a repeating wake-up alarm that starts MsgService ten seconds
 * after boot and then once a day; other broadcasts are ignored.
 */
package com.calnera.api.msg;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmBootReceiver extends BroadcastReceiver {

	private final long initialDelayMillis = 10000;

	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			Intent serviceIntent = new Intent(context, MsgService.class);
			serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pendingIntent = PendingIntent.getService(context, 0, serviceIntent, 0);

			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// ELAPSED_REALTIME counts from boot, so 10000 ms is ten seconds after startup; 1000 *
			// 60 * 60 * 24 gives 86,400,000 ms between runs.
			alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, initialDelayMillis,
					getRepeatInterval(), pendingIntent);
		}

	} // onReceive

	/**
	 * @return repeat interval of the alarm, one day
	 */
	private long getRepeatInterval() {
		return 1000 * 60 * 60 * 24;
	}

}
