/*
 * Runs the same uploads as EoeService, but on its own background thread instead of inside a
 * service. The constructor stores the context and intent and starts the worker thread at once, so
 * creating an instance is enough to begin. run reads the kind from the intent's "hardwareOrfile"
 * extra, builds the payload and queues a DownloadRequest with this object as listener. onComplete
 * and onError use the type code passed as the method id to clear StatCollector directories and
 * update StatReporter preferences, then interrupt the worker.
 */
package com.calnera.api.stat;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.calnera.api.Constants;
import com.calnera.api.EnhancedAgent;
import com.calnera.api.download.DataFormat;
import com.calnera.api.download.DownloadListener;
import com.calnera.api.download.DownloadManager;
import com.calnera.api.download.DownloadRequest;
import com.calnera.api.download.NetworkUtils;
import com.calnera.api.response.ErrorResult;
import com.calnera.api.response.list.ResultList;
import com.calnera.api.response.list.XmlNode;
import com.calnera.api.util.ApiHelper;
import com.calnera.api.util.RunStats;
import com.calnera.api.util.UsageStatsReader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 在后台线程中上传统计数据
 */
public class UploadTask implements Constants, DownloadListener, Runnable {

	/**
	 * Same method ids as EoeService, so the callbacks pick their cleanup branch the same way.
	 */
	private static final int fileType = 1;
	private static final int hardwareType = 2;
	private static final int eventType = 3;
	private static final int useType = 4;

	private String dataType;

	private boolean enabled = true;
	StatCollector logManager;
	StatReporter cleaner;

	Context context;
	Thread worker;
	/**
	 * Written by run on the worker thread and read by onComplete when it stores "use_un_ling".
	 */
	private String usageDate;
	Intent intent;
	HardwareInfo hardwareInfo = null;

	// 构造方法
	public UploadTask(Context context, Intent intent) {
		this.context = context;
		this.intent = intent;
		logManager = new StatCollector(context);
		cleaner = new StatReporter();
		worker = new Thread(this); // 创建一个线程，并指定它要执行的是当前的这个类
		// run reads context and intent on the new thread, so those fields are set before the
		// thread starts.
		worker.start();
	}

	@Override
	public void run() {
		// Background priority keeps collection and zipping from competing with the app's
		// foreground threads.
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

		if (!EnhancedAgent.metaDataValid) {
			enabled = EnhancedAgent.readAppMetadata(context);
		}

		if (enabled) {
			DownloadManager downloadManager = DownloadManager.getInstance(context);
			// The intent must carry extras; EoeReceiver always puts "hardwareOrfile" there.
			dataType = intent.getExtras().getString("hardwareOrfile");
			// 发送数据文件
			if ("file".equals(dataType)) {
				String zipPath = logManager.buildStatZip();
				// When any check fails, nothing is queued, run just ends and no callback follows.
				if (!TextUtils.isEmpty(zipPath) && new File(zipPath).exists() && NetworkUtils.isConnected(context)) {
					try {
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("file", zipPath));
						downloadManager.download(fileType, new DownloadRequest(DataFormat.xml, "http://sdk.statsapi.example/libs/logger/receive_file", EoeService.requestPriority, params, null), this);
					} catch (Exception e) {
					}
				}
			} else if ("hardWare".equals(dataType) && NetworkUtils.isConnected(context)) {// 发送手机硬件信息
				hardwareInfo = new HardwareInfo(context);
				try {
					String hardwareInfos = hardwareInfo.toParamString();
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("hardware", hardwareInfos));
					downloadManager.download(hardwareType, new DownloadRequest(DataFormat.xml, "http://sdk.statsapi.example/libs/logger/device", EoeService.requestPriority, params, null), this);
				} catch (Exception e) {
				}
			} else if ("event".equals(dataType)) {// 发送事件
				String zipPath = logManager.buildEventZip();
				if (!TextUtils.isEmpty(zipPath) && new File(zipPath).exists() && NetworkUtils.isConnected(context)) {
					try {
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("file", zipPath));
						downloadManager.download(eventType, new DownloadRequest(DataFormat.xml, "http://sdk.statsapi.example/libs/logger/rev_event", EoeService.requestPriority, params, null), this);
					} catch (Exception e) {
					}
				}
			} else if ("use".equals(dataType) && NetworkUtils.isConnected(context)) {// 发送激活数
				try {
					Date currenttime = new Date();
					// As in EoeService, 86,400,000 ms back from now gives yesterday's date for
					// "currenttime".
					long millise = currenttime.getTime() - 86400000L;
					Date yesterday = new Date(millise);
					usageDate = ApiHelper.getYesterdayDate();

					RunStats runStats = UsageStatsReader.readUsage(context, usageDate);
					int runCount = runStats.runCount;
					long totalRunTime = runStats.totalRunTime;
					StringBuffer useData = new StringBuffer();
					useData.append("currenttime=" + new SimpleDateFormat("yyyy-MM-dd").format(yesterday) + "&");
					useData.append("runcount=" + runCount + "&");
					useData.append("totalruntime=" + totalRunTime);

					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("usedata", useData.toString()));
					downloadManager.download(useType, new DownloadRequest(DataFormat.xml, "http://sdk.statsapi.example/libs/logger/rev_usedata", EoeService.requestPriority, params, null), this);
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 回调
	 */
	@Override
	public void onComplete(int method, DownloadRequest request, Object result) {
		// On success the file directories are cleared, the last record id is saved and "file" is
		// marked sent through StatReporter.
		if (method == fileType) {// 文件数据发送,清除数据文件
			Log.d("eoeSDK", "Sending file data success");
			try {
				logManager.clearDirectories("filePath", "zipPath");
				logManager.saveLastRecordId();
				cleaner.markSent(context, "file");
			} catch (Exception e) {
			}
		} else if (method == eventType) {// 事件发送,清除事件文件
			try {
				Log.d("eoeSDK", "Sending event data success");
				logManager.clearDirectories("eventPath", "eventZipPath");
				logManager.deleteRecordsUpTo();
				cleaner.markSent(context, "event");
			} catch (Exception e) {
			}
		} else if (method == hardwareType) {// 硬件信息发送
			try {
				Log.d("eoeSDK", "Sending data success");
				ResultList root = (ResultList) result;
				// Only the last "msg" node's "upt" attribute is kept, and it is saved only when no
				// "upt" is stored yet.
				ArrayList<XmlNode> msg = root.getItemsNamed("msg");
				String uptnum = null;
				for (int i = 0; i < msg.size(); i++) {
					uptnum = msg.get(i).getAttribute("upt");
				}
				String upt = StatReporter.getPreferences(context).getString("upt", "");
				if ("".equals(upt)) {
					cleaner.saveUpt(context, uptnum);
				}
			} catch (Exception e) {
			}
		} else if (method == useType) {// 封装激活成功参数
			Log.d("eoeSDK", "Sending use un_ling data success");
			StatReporter.getPreferences(context).edit().putString("use_un_ling", usageDate).commit();
		}
		// Interrupts the thread that ran run, whether or not it is still running; onError ends the
		// same way.
		worker.interrupt();// 中断工作线程
	}

	@Override
	public void onError(int method, DownloadRequest request, ErrorResult error) {
		// Failure clears the same directories as success but saves no record id and marks nothing
		// sent.
		if (method == fileType) {
			Log.d("sdk", "To send file data failed");
			logManager.clearDirectories("filePath", "zipPath");
		} else if (method == eventType) {
			try {
				Log.d("sdk", "To send event data failed");
				logManager.clearDirectories("eventPath", "eventZipPath");
			} catch (Exception e) {
			}
		}
		worker.interrupt();// 中断工作线程
	}

}
