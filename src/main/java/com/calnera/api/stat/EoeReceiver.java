/*
 * Reacts to connectivity broadcasts by starting uploads while a network is present. For each of
 * the "file", "event" and "use" kinds whose StatReporter check passes, it builds an EoeService
 * intent with that kind under "hardwareOrfile" and hands it to a new UploadTask, which starts work
 * at once on its own thread. It also starts MsgService when the last message request time falls
 * outside today.
 */
package com.calnera.api.stat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.calnera.api.Constants;
import com.calnera.api.download.NetworkUtils;
import com.calnera.api.msg.MsgService;
import com.calnera.api.util.ApiHelper;

public class EoeReceiver extends BroadcastReceiver implements Constants {

	/**
	 * Per-instance flags, each cleared once its UploadTask has been created, so one instance
	 * starts each kind at most once.
	 */
	private boolean fileSent = true;
	private boolean eventSent = true;
	private boolean useSent = true;

	@Override
	public void onReceive(Context context, Intent intent) {

		StatReporter reporter = new StatReporter();
		long lastSentMsgTime = reporter.getRequestMessageDate(context);
		if (isConnectivityChange(context, intent) && reporter.isSendDue(context, "file") && fileSent) {
			fileSent = false;
			Intent eoeIntent = new Intent(context, EoeService.class);
			eoeIntent.putExtra("hardwareOrfile", "file");
			// This intent is not started as a service here; UploadTask only reads its extras, and
			// its constructor starts the worker thread.
			new UploadTask(context, eoeIntent);
		}
		if (isConnectivityChange(context, intent) && reporter.isSendDue(context, "event") && eventSent) {
			eventSent = false;
			Intent eoeIntent = new Intent(context, EoeService.class);
			eoeIntent.putExtra("hardwareOrfile", "event");
			new UploadTask(context, eoeIntent);
		}
		if (isConnectivityChange(context, intent) && reporter.isUnLingEnabled(context) && useSent) {
			useSent = false;
			Intent eoeIntent = new Intent(context, EoeService.class);
			eoeIntent.putExtra("hardwareOrfile", "use");
			new UploadTask(context, eoeIntent);
		}
		// MsgService is started directly rather than through UploadTask; its time check uses the
		// value from getRequestMessageDate read at the top.
		if (isConnectivityChange(context, intent) && ApiHelper.isOutsideToday(lastSentMsgTime)) {
			Intent serviceIntent = new Intent(context, MsgService.class);
			serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startService(serviceIntent);
		}
	}

	/**
	 * Whether the intent is a connectivity change and a network is available
	 */
	private boolean isConnectivityChange(Context context, Intent intent) {
		// Both conditions must hold: a network is available and the action is CONNECTIVITY_ACTION.
		// Any other action gives false.
		if (isNetworkAvailable(context, intent) && intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Return whether a network is available
	 */
	public boolean isNetworkAvailable(Context context, Intent intent) {
		// The extra is read first; when it says there is no connectivity, no network is available.
		// When it is absent or false, NetworkUtils.isConnected decides.
		boolean anyConnected = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
		if (anyConnected) {
			anyConnected = NetworkUtils.isConnected(context);
		}
		return anyConnected;
	}
}
