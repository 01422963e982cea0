/*
 * Uploads one kind of collected statistics per start and afterwards clears the local data. onStart
 * picks the kind from the "hardwareOrfile" extra and builds the payload: a zip from StatCollector,
 * HardwareInfo parameters, or yesterday's run counts from UsageStatsReader. It then queues a
 * DownloadRequest with this service as listener, passing one of the type codes as the method id.
 * onComplete and onError branch on that id to clear directories, update StatReporter preferences
 * and stop the service; when no request is queued, onStart stops the service itself. UploadTask
 * repeats the same logic on its own thread.
 */
package com.calnera.api.stat;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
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
 * EoeService
 * 1.根据网络状况发送文件数据,硬件数据 等数据. 2.自动清除发送成功后的数据,下次发送不再发送这些数据.
 */
public class EoeService extends Service implements Constants, DownloadListener {

	/**
	 * These codes are passed to download as the method id and come back in onComplete and onError
	 * to pick the cleanup branch.
	 */
	private static final int fileType = 1;
	private static final int hardwareType = 2;
	private static final int eventType = 3;
	private static final int useType = 4;

	/**
	 * Passed as the third DownloadRequest argument, here and in UploadTask.
	 */
	static final int requestPriority = 3;

	/**
	 * Builds the zips and clears the stat and event directories; it is created with this service
	 * as its context.
	 */
	StatCollector logManager = new StatCollector(this);
	StatReporter cleaner = new StatReporter();

	HardwareInfo hardwareInfo = null;

	private int retryCount = 0;

	/**
	 * Kind taken from the latest start intent; a later start overwrites it.
	 */
	private String dataType;

	/**
	 * Set by the "use" branch and written to preferences under "use_un_ling" by onComplete, so it
	 * must hold until the callback runs.
	 */
	private String usageDate;

	/** 是否在meta关闭适配 */
	private boolean enabled = true;

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		// Metadata is read only while EnhancedAgent reports it as invalid; otherwise this instance
		// keeps its last enabled value, which starts as true.
		if (!EnhancedAgent.metaDataValid) {
			enabled = EnhancedAgent.readAppMetadata(this);
		}

		if (enabled) {
			DownloadManager downloadManager = DownloadManager.getInstance(this);
			// The starting intent must carry extras with "hardwareOrfile"; EoeReceiver sends only
			// "file", "event" and "use". A restart of the sticky service passes a null intent,
			// which starts no upload.
			dataType = intent == null ? null : intent.getExtras().getString("hardwareOrfile");
			// 发送数据文件
			if ("file".equals(dataType)) {
				// The zip is sent only when it has a path, exists on disk and the device is
				// connected; otherwise control falls through to stopSelf.
				String zipPath = logManager.buildStatZip();
				if (!TextUtils.isEmpty(zipPath) && new File(zipPath).exists() && NetworkUtils.isConnected(this)) {
					try {
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("file", zipPath));
						downloadManager.download(fileType, new DownloadRequest(DataFormat.xml, "http://sdk.statsapi.example/libs/logger/receive_file", requestPriority, params, null), this);
						// Returning skips stopSelf; onComplete or onError stops the service
						// instead.
						return;
					} catch (Exception e) {
					}
				}
			} else if ("hardWare".equals(dataType) && NetworkUtils.isConnected(this)) {// 发送手机硬件信息
				hardwareInfo = new HardwareInfo(this);
				try {
					String hardwareInfos = hardwareInfo.toParamString();
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("hardware", hardwareInfos));
					downloadManager.download(hardwareType, new DownloadRequest(DataFormat.xml, "http://sdk.statsapi.example/libs/logger/device", requestPriority, params, null), this);
					return;
				} catch (Exception e) {
				}
			} else if ("event".equals(dataType)) {// 发送事件
				String zipPath = logManager.buildEventZip();
				if (!TextUtils.isEmpty(zipPath) && new File(zipPath).exists() && NetworkUtils.isConnected(this)) {
					try {
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("file", zipPath));
						downloadManager.download(eventType, new DownloadRequest(DataFormat.xml, "http://sdk.statsapi.example/libs/logger/rev_event", requestPriority, params, null), this);
						return;
					} catch (Exception e) {
					}
				}
			} else if ("use".equals(dataType) && NetworkUtils.isConnected(this)) {// 发送激活数
				try {
					Date currenttime = new Date();
					// 86,400,000 ms is 24 hours, so "currenttime" is the date one day before now
					// in yyyy-MM-dd form, computed apart from usageDate.
					long millise = currenttime.getTime() - 86400000L;
					Date yesterday = new Date(millise);
					usageDate = ApiHelper.getYesterdayDate();

					// Run counts are read for the usageDate day.
					RunStats runStats = UsageStatsReader.readUsage(this, usageDate);
					int runCount = runStats.runCount;
					long totalRunTime = runStats.totalRunTime;
					StringBuffer useData = new StringBuffer();
					useData.append("currenttime=" + new SimpleDateFormat("yyyy-MM-dd").format(yesterday) + "&");
					useData.append("runcount=" + runCount + "&");
					useData.append("totalruntime=" + totalRunTime);

					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("usedata", useData.toString()));
					downloadManager.download(useType, new DownloadRequest(DataFormat.xml, "http://sdk.statsapi.example/libs/logger/rev_usedata", requestPriority, params, null), this);
					return;
				} catch (Exception e) {
				}
			}
		}
		// No upload was started, so no callback will stop the service.
		stopSelf(startId);
	}

	/**
	 * 注销服务
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 回调
	 */
	@Override
	public void onComplete(int method, DownloadRequest request, Object result) {
		// After a successful file upload the stat directories are cleared, the last record id is
		// saved and "file" is marked sent, so the next upload does not send these records again.
		if (method == fileType) {// 文件数据发送,清除数据文件
			Log.d("eoeSDK", "Sending file data success");
			try {
				logManager.clearDirectories("filePath", "zipPath");
				logManager.saveLastRecordId();
				cleaner.markSent(this, "file");
			} catch (Exception e) {
			}
		} else if (method == eventType) {// 事件发送,清除事件文件
			try {
				Log.d("eoeSDK", "Sending event data success");
				logManager.clearDirectories("eventPath", "eventZipPath");
				logManager.deleteRecordsUpTo();
				cleaner.markSent(this, "event");
			} catch (Exception e) {
			}
		} else if (method == hardwareType) {
			try {
				Log.d("eoeSDK", "Sending data success");
				// The result is cast to ResultList; a failing cast or lookup is swallowed and the
				// service still stops.
				ResultList root = (ResultList) result;
				ArrayList<XmlNode> msg = root.getItemsNamed("msg");
				String uptnum = null;
				// Only the "upt" attribute of the last "msg" node survives the loop; with no
				// nodes, uptnum stays null.
				for (int i = 0; i < msg.size(); i++) {
					uptnum = msg.get(i).getAttribute("upt");
				}
				String upt = StatReporter.getPreferences(this).getString("upt", "");
				// The upt value is saved only while none is stored yet, which the empty default
				// marks.
				if ("".equals(upt)) {
					cleaner.saveUpt(this, uptnum);
				}
			} catch (Exception e) {
			}
		} else if (method == useType) {
			Log.d("eoeSDK", "Sending use un_ling data success");
			StatReporter.getPreferences(this).edit().putString("use_un_ling", usageDate).commit();
		}
		// stopSelf without a start id stops the service even if later starts are pending.
		this.stopSelf();
	}

	@Override
	public void onError(int method, DownloadRequest request, ErrorResult error) {
		// On failure the same directories are cleared as on success, but no record id is saved and
		// nothing is marked sent; the hardware and use kinds have no cleanup.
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
		this.stopSelf();
	}

	public IBinder onBind(Intent intent) {
		return null;
	}
}
