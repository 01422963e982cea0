/*
 * When its message arrives, cancels whatever dialog the checker holds at that moment, and skips
 * the cancel if that field is null.
 */
package com.calnera.api.update;

import android.os.Handler;
import android.os.Message;

class CheckTimeoutHandler extends Handler {
	final UpdateChecker updater;

	CheckTimeoutHandler(UpdateChecker updater) {
		this.updater = updater;
	}

	@Override
	public void handleMessage(Message msg) {
		if (updater.dialog != null) {
			updater.dialog.cancel();
		}
	}
}
