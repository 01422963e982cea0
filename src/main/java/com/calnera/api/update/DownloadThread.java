/*
 * Runs the downloader's fetch on its own thread and records a failure on the shared downloader
 * object.
 */
package com.calnera.api.update;

import java.io.IOException;

/**
 * Fetches the update off the main thread; the notifications of this download are tagged with its
 * url.
 */
class DownloadThread extends Thread {
	final UpdateDownloader downloader;

	DownloadThread(UpdateDownloader downloader) {
		this.downloader = downloader;
	}

	public void run() {
		// The tag is stored on the downloader before the download starts, so it is in place for
		// the whole download.
		downloader.notificationTag = downloader.updateInfo.downloadUrl;
		try {
			downloader.download(downloader.notificationTag);
		} catch (IOException e) {
			// An IOException only clears success; the thread then ends without rethrowing.
			downloader.success = false;
		}
	}
}
