/*
 * Downloads an update APK over HTTP to external storage, or to app-private storage when no card is
 * mounted, and shows progress in an ongoing notification. The constructor runs init, which checks
 * the network and storage state, builds the progress notification and sets success. start refuses
 * with a toast when success is false; otherwise it hands this object to a new DownloadThread.
 * download streams the body into a file named by timestamp and posts MSG_INSTALL_DONE to
 * DownloadHandler, which verifies the MD5 and replaces the notification through the methods here.
 */
package com.calnera.api.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.calnera.api.Constants;
import com.calnera.api.download.NetworkUtils;
import com.calnera.api.util.ApiHelper;
import com.calnera.api.util.Md5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateDownloader implements Constants {
	private Notification notification;
	private NotificationManager notificationManager;
	private String downloadDir;
	private String downloadUrl;
	/**
	 * Set by checkEnvironment: EnviromentError when offline, SdcardError when external storage is
	 * not mounted, otherwise NONE; download chooses its target directory from this value.
	 */
	private EnvironmentState state = EnvironmentState.NONE;
	/**
	 * Starts true; a failed init, an offline check, a zero content length or an exception in
	 * DownloadHandler turns it off, and start reads it.
	 */
	boolean success = true;
	FeedbackCallback updateInfo;
	private String separator = File.separator;
	/**
	 * Headroom of 3 * 1024 * 1024 = 3145728 bytes, required beyond the file size before writing to
	 * internal storage.
	 */
	private static final int MIN_FREE_SPACE = 3 * 1024 * 1024;
	/**
	 * Set at the start of each transfer; getFileMd5, deleteApk and the complete notification all
	 * rebuild the path from downloadDir plus this name.
	 */
	String fileName;
	/**
	 * DownloadHandler reads this tag to cancel the progress entry and post the outcome under it.
	 */
	String notificationTag;
	Context context;
	private Handler handler;
	/**
	 * Message code that download posts and DownloadHandler matches.
	 */
	static final int MSG_INSTALL_DONE = 100;
	private int progressTextId = 0;
	private int progressBarId = 0;

	/**
	 * The handler is created first, on the constructing thread, so it exists even if init throws;
	 * any exception there is logged and turns success off, and start then shows a toast instead of
	 * downloading.
	 */
	public UpdateDownloader(Context context, FeedbackCallback updateInfo) {
		handler = new DownloadHandler(this);
		try {
			init(context, updateInfo);
		} catch (Exception e) {
			Log.e("exception", e.getMessage());
			success = false;
		}
	}

	public void init(Context context, FeedbackCallback updateInfo) {
		this.updateInfo = updateInfo;
		this.context = context;

		// An offline result turns success off, but setup continues so the notification fields
		// still exist.
		checkEnvironment();

		if (state == EnvironmentState.EnviromentError) {
			success = false;
		}

		File sdDir = Environment.getExternalStorageDirectory();
		// The target is a download folder inside the external storage directory, built from that
		// directory's parent and name.
		downloadDir = sdDir.getParent() + separator + sdDir.getName() + separator + "download";

		downloadUrl = updateInfo.downloadUrl;
		notification = new Notification(android.R.drawable.stat_sys_download, updateInfo.title, 1);
		// The ongoing flag keeps the progress entry in place until it is cancelled or replaced.
		notification.flags |= Notification.FLAG_ONGOING_EVENT;

		Intent emptyIntent = new Intent();

		// Resource ids are looked up by name at run time; the bar and text ids are kept in fields
		// because download updates them on every progress step.
		progressBarId = ApiHelper.getResourceId("id",
				"eoesdk_update_progress_bar");
		progressTextId = ApiHelper.getResourceId("id",
				"eoesdk_update_progress_text");
		int layoutId = ApiHelper.getResourceId("layout","eoesdk_update_status_bar_ongoing_event_progress_bar");
		RemoteViews expandedView = new RemoteViews(context.getPackageName(),
				layoutId);
		expandedView.setTextViewText(ApiHelper.getResourceId("id",
				"eoesdk_update_title"), this.nameOrDefault(updateInfo.title));
		// Progress starts at 0 of 100 and is not indeterminate.
		expandedView.setProgressBar(progressBarId, 100, 0, false);
		expandedView.setTextViewText(progressTextId, "0%");
		expandedView.setImageViewResource(ApiHelper.getResourceId("id",
				"eoesdk_update_appIcon"), android.R.drawable.stat_sys_download);
		notification.contentView = expandedView;
		notification.contentIntent = PendingIntent.getActivity(context, 0, emptyIntent, 1);
		notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * A failed setup stops here with a toast; otherwise the external download directory is
	 * created, even when the file will later go to internal storage.
	 */
	public void start() {
		if (!success) {
			Toast.makeText(
					context,
					context.getResources().getString(ApiHelper.getResourceId("string","eoesdk_update_netbreak")), Toast.LENGTH_LONG).show();
			return;
		}
		makeDirs(downloadDir);

		// The work is handed to DownloadThread along with this object; the result comes back
		// through the handler.
		DownloadThread downloader = new DownloadThread(this);
		downloader.start();

	}

	/**
	 * Returns the given name, or the unknown-name string resource when it is null; an empty name
	 * is kept as it is.
	 */
	private String nameOrDefault(String name) {
		String unkonw = context.getResources().getString(
				ApiHelper.getResourceId("string","eoesdk_update_unknow"));
		name = (name == null) ? unkonw : name;

		return name;
	}

	/**
	 * Opens a GET with a 5-second connect timeout, shows the progress notification under tag, then
	 * copies the body in 1024-byte chunks. An IOException from connecting or from opening the
	 * stream reaches the caller before any file is created.
	 */
	final void download(String tag) throws IOException {
		URL url = new URL(downloadUrl);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("GET");
		conn.setDoOutput(false);
		conn.setConnectTimeout(5000);
		conn.connect();

		InputStream is = conn.getInputStream();
		notificationManager.notify(tag, 0, notification);

		byte[] buffer = new byte[1024];
		int len = 0;
		int totelLength = conn.getContentLength();
		// getContentLength returns -1 when the length is unknown, which passes this check; only an
		// explicit zero stops with the failure notification.
		if (totelLength == 0) {
			success = false;
			is.close();
			showStatusNotification(updateInfo.title, "eoesdk_update_failedclick", tag);
			return;
		}
		int readed = 0;

		FileOutputStream fos = null;
		// The name is the current time in milliseconds plus .apk, for example 1700000000000.apk.
		fileName = String.valueOf(System.currentTimeMillis() + ".apk");
		// With no mounted card, the file goes to the internal files directory only if free space
		// exceeds the length plus 3 MiB, and downloadDir is repointed there so later path builders
		// find it; otherwise fos stays null and the else branch reports failure.
		if (state == EnvironmentState.SdcardError) {
			if (hasEnoughSpace(totelLength)) {
				downloadDir = context.getFilesDir().getAbsolutePath();
				fos = context.openFileOutput(fileName, Context.MODE_WORLD_READABLE);
			}
		} else {
			// No space check is made for external storage.
			fos = new FileOutputStream(new File(downloadDir, fileName));
		}

		int process = 0;
		int temp = 0;
		if (fos != null) {
			try {
				// Copies until read returns -1; a read or write error ends the copy and falls
				// through to the finally block.
				while ((len = is.read(buffer)) > 0) {
					fos.write(buffer, 0, len);
					readed += len;
					// The percentage is computed as a float and truncated: 512 of 2048 bytes gives
					// 25.
					process = (int) (readed * 100.0f / totelLength);

					// The notification is refreshed only when the whole-number percentage rises,
					// so there are at most 100 updates rather than one per chunk.
					if (process > temp) {
						notification.contentView.setProgressBar(progressBarId, 100, process, false);
						notification.contentView.setTextViewText(progressTextId, process + "%");
						notificationManager.notify(tag, 0, notification);
						temp = process;
					}
				}
			} catch (Exception e) {
			} finally {
				try {
					is.close();
				} catch (Exception e) {
				}
				try {
					if (fos != null) {
						fos.close();
					}
				} catch (Exception e) {
				}
				// Posted whenever copying was attempted, so DownloadHandler judges the result by
				// the MD5 of whatever was written.
				handler.sendEmptyMessage(MSG_INSTALL_DONE);
			}

		} else {
			// With no writable target, the stream is closed and the failure entry is posted; no
			// result message is sent.
			is.close();
			showStatusNotification(updateInfo.title, "eoesdk_update_failedclick", tag);
		}
	}

	/**
	 * An offline state takes priority: it shows a toast, sets EnviromentError and returns without
	 * checking the card.
	 */
	private void checkEnvironment() {
		/* 1.check network status */
		if (!NetworkUtils.isConnected(context)) {
			Toast.makeText(
					context,
					context.getResources().getString(
							ApiHelper.getResourceId("string",
									"eoesdk_update_unknow")),
					4).show();
			state = EnvironmentState.EnviromentError;
			return;
		}
		if (!isSdcardMounted()) {
			state = EnvironmentState.SdcardError;
		} else {
			state = EnvironmentState.NONE;
		}
	}

	/**
	 * Also creates missing parent directories; an existing path is left as it is, and the mkdirs
	 * result is not checked.
	 */
	private void makeDirs(String filePath) {
		File file = new File(filePath);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	private boolean isSdcardMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * Returns null when downloadDir is unset or hashing throws IOException; DownloadHandler then
	 * treats it as a mismatch unless no MD5 was expected.
	 */
	public String getFileMd5(String fileName) {
		String md5 = null;
		if (downloadDir != null) {
			try {
				String filePath = downloadDir + separator + fileName;
				md5 = Md5Util.digestFile(new File(filePath));
			} catch (IOException e) {
			}
		}
		return md5;
	}

	/**
	 * Needs strictly more than fileSize plus 3 MiB free: a 10,000,000-byte file needs over
	 * 13,145,728 available bytes.
	 */
	private boolean hasEnoughSpace(int fileSize) {
		if (getAvailableBytes() > (fileSize + MIN_FREE_SPACE)) {
			return true;
		}
		return false;
	}

	/**
	 * Measures the data partition as available blocks times block size; the long casts keep
	 * products such as 1,000,000 blocks × 4096 = 4,096,000,000 from overflowing int.
	 */
	private long getAvailableBytes() {
		File dataDir = Environment.getDataDirectory();
		StatFs stat = new StatFs(dataDir.getPath());
		int blockSize = stat.getBlockSize();
		int availableBlocks = stat.getAvailableBlocks();
		return ((long) availableBlocks * (long) blockSize);
	}

	/**
	 * Posts an auto-cancelling warning entry under tag with id 0, so it replaces the progress
	 * entry posted with the same tag and id; text is the name of a string resource, not the text
	 * that is shown.
	 */
	final void showStatusNotification(String title, String text, String tag) {
		Notification notification = new Notification();
		// Prepare the notification object
		notification.icon = android.R.drawable.stat_sys_warning;
		notification.when = System.currentTimeMillis();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		Time time = new Time();
		time.set(notification.when);

		RemoteViews expandedView = new RemoteViews(context.getPackageName(),
				ApiHelper.getResourceId("layout","eoesdk_update_status_bar_latest_event_content"));
		expandedView.setTextViewText(ApiHelper.getResourceId("id",
				"eoesdk_update_title"), title);
		expandedView.setTextViewText(ApiHelper.getResourceId("id",
				"eoesdk_update_text"), context.getResources().getString(
						ApiHelper.getResourceId("string", text)));
		expandedView.setTextViewText(ApiHelper.getResourceId("id",
				"eoesdk_update_times"), time.format("%H:%M"));
		expandedView.setImageViewResource(ApiHelper.getResourceId("id",
				"eoesdk_update_icon"), android.R.drawable.stat_sys_warning);
		notification.contentView = expandedView;
		Intent intent = new Intent();
		// Tapping the entry targets the context's own class by name within its package.
		intent.setClassName(context.getPackageName(), context.getClass()
				.getName());
		notification.contentIntent = PendingIntent
				.getActivity(context, 0, intent, 0);
		notificationManager.notify(tag, 0, notification);
	}

	/**
	 * Works like the status notification but uses the download-complete icon, and tapping opens
	 * the saved APK with the package-archive MIME type through a file URI built from downloadDir
	 * and fileName; the parameter context supplies the layout and text, and the field context is
	 * used for the pending intent.
	 */
	final void showCompleteNotification(Context context, String title, String text, String tag) {
		Notification notification = new Notification();
		notification.icon = ApiHelper.getResourceId("drawable","eoesdk_update_stat_sys_download_complete");
		notification.when = System.currentTimeMillis();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		RemoteViews expandedView = new RemoteViews(context.getPackageName(),
				ApiHelper.getResourceId("layout","eoesdk_update_status_bar_latest_event_content"));

		Time time = new Time();
		time.set(notification.when);
		expandedView
		.setTextViewText(ApiHelper.getResourceId("id","eoesdk_update_title"), title);
		expandedView.setTextViewText(ApiHelper.getResourceId("id",
				"eoesdk_update_text"), context.getResources().getString(
						ApiHelper.getResourceId("string", text)));
		expandedView.setTextViewText(ApiHelper.getResourceId("id",
				"eoesdk_update_times"), time.format("%H:%M"));
		expandedView.setImageViewResource(ApiHelper.getResourceId("id",
				"eoesdk_update_icon"),
				ApiHelper.getResourceId("drawable", "eoesdk_update_stat_sys_download_complete"));
		notification.contentView = expandedView;

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse("file://" + downloadDir + "/" + fileName), "application/vnd.android.package-archive");
		notification.contentIntent = PendingIntent.getActivity(this.context, 0, intent, 0);
		notificationManager.notify(tag, 0, notification);
	}

	/**
	 * Removes the file at downloadDir plus fileName only if it exists and is a regular file; the
	 * result of delete is ignored.
	 */
	final void deleteApk() {
		String path = this.downloadDir + this.separator + fileName;
		File file = new File(path);
		if (file.exists() && file.isFile()) {
			file.delete();
		}
	}

	/**
	 * A null or empty tag is skipped; otherwise the entry posted with this tag and id 0 is
	 * removed.
	 */
	final void cancelNotification(String tag){
		if(!TextUtils.isEmpty(tag)){
			notificationManager.cancel(tag, 0);
		}
	}

}
