/*
 * Does the same job as AlarmBootReceiver: after boot completes it registers a daily repeating
 * alarm that wakes the device and starts MsgService, which fetches messages.
 */
package com.calnera.api.msg;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Start boot receiver on boot and setup an alarm to start polling service.
 *
 */
public class BootReceiver extends BroadcastReceiver {

    // Elapsed time since boot at which the alarm first fires.
    private final long initialDelayMillis = 1000 * 10;

    /**
     * Start boot receiver and setup an alarm to run polling service with the
     * pre-defined repeat interval.
     */
    public void onReceive(Context context, Intent intent) {
    	if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
    		Intent serviceIntent = new Intent(context, MsgService.class);
    		serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		// Request code 0 with an equal MsgService Intent yields the same PendingIntent that
    		// AlarmBootReceiver builds, so setting the alarm again replaces the earlier one
    		// instead of adding a second.
    		PendingIntent pendingIntent = PendingIntent.getService(context, 0, serviceIntent, 0);
    		
    		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, initialDelayMillis,
    				getRepeatInterval(), pendingIntent);
    	}
    	
    } // onReceive

    /**
     * @return repeat interval of the alarm, one day
     */
    private long getRepeatInterval() {
    	// 24 * 60 * 60 * 1000 = 86,400,000 ms.
    	return 24 * 60 * 60 * 1000;
	}
    
}// BootReceiver
