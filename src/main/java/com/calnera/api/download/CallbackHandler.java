/*
 * Handler that passes each message it receives to DownloadManager.dispatch, on the thread whose
 * Looper it was created on.
 */
package com.calnera.api.download;

import android.os.Handler;
import android.os.Message;

final class CallbackHandler extends Handler {
	final DownloadManager manager;

	CallbackHandler(DownloadManager manager) {
		this.manager = manager;
	}

	public void handleMessage(Message message) {
		this.manager.dispatch(message);
	}
}
