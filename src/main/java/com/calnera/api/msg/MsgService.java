/*
 * Fetches pushed messages and stores them. Each start builds a URL from shared preferences,
 * requests an XML list through DownloadManager, and stops the service on error. onComplete reads
 * the version node, saves its sync version, deletes the ids it lists, then writes each msg node
 * and its intent into SdkDatabase, posts one notification per message, removes expired rows and
 * stops. The prefs field is assigned while onStart builds the URL, and saveSyncVersion depends on
 * that having happened first.
 */
package com.calnera.api.msg;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

import com.calnera.api.Constants;
import com.calnera.api.SdkDatabase;
import com.calnera.api.download.DataFormat;
import com.calnera.api.download.DownloadListener;
import com.calnera.api.download.DownloadManager;
import com.calnera.api.download.DownloadRequest;
import com.calnera.api.response.ErrorResult;
import com.calnera.api.response.list.ResultList;
import com.calnera.api.response.list.XmlNode;
import com.calnera.api.util.ApiHelper;

import java.util.ArrayList;

public class MsgService extends Service implements Constants, DownloadListener {

	private SharedPreferences prefs;
	
	private SdkDatabase messageDb = null;

	private NotificationManager notificationManager;

	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		String url = buildMessageUrl();
		requestMessages(url);
	}

	/*
	 * This service will use the api sdk to request the messages from server
	 */
	public void requestMessages(String url) {
		DownloadRequest downloadRequest = new DownloadRequest(DataFormat.xml,
				url, 3, null, null);
		DownloadManager requestManager = DownloadManager.getInstance(this);
		requestManager.download(0, downloadRequest, this);
	}

	/*
	 * If request failed, just stop the service until next notify.
	 */
	@Override
	public void onError(int requestId, DownloadRequest request,
			ErrorResult error) {
		stopSelf();
	}

	/*
	 * When request successfully, save the messages to database and show
	 * Notification
	 */
	@Override
	public void onComplete(int requestId, DownloadRequest request, Object result) {
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		try {

			messageDb = new SdkDatabase(this);
			messageDb.open();
			ResultList sdkResult = (ResultList) result;
			// get the msgInfo from xml file
			String ver_sync = null;
			String illegal = null;
			ArrayList<XmlNode> versionItems = sdkResult.getItemsNamed("version");
			// Messages are handled only inside this branch, so a reply without a version node
			// stores nothing.
			if (versionItems != null && versionItems.size() > 0) {
				XmlNode version = versionItems.get(0);
				ver_sync = version.getAttribute("ver_sync");
				illegal = version.getAttribute("illegal");
				// A missing ver_sync attribute passes null, which SharedPreferences treats as
				// removing the key, so the next URL falls back to timecode 0.
				saveSyncVersion(ver_sync);
				if (illegal != null) {
					// Comma-separated ids: "12,15" deletes the message and intent rows for 12 and
					// 15.
					String[] illegalList = illegal.split(",");

					for (int i = 0; i < illegalList.length; i++) {
						messageDb.deleteMsg("msgid", illegalList[i]);
						messageDb.deleteIntent("msgid", illegalList[i]);
					}
				}

				String messageid = null;
				String summary = null;
				String detail = null;
				String startDate = null;
				String endDate = null;
				String force = null;
				String category = null;
				String mimetype = null;
				String action = null;
				String uri = null;
				StringBuffer extraKey = new StringBuffer();
				StringBuffer extraValue = new StringBuffer();
				ArrayList<XmlNode> dataItems = null;
				ArrayList<XmlNode> items = sdkResult.getItemsNamed("msg");
				for (int i = 0; i < items.size(); i++) {
					XmlNode item = items.get(i);
					messageid = item.getAttribute("id");
					startDate = item.getAttribute("starttime");
					endDate = item.getAttribute("overtime");
					force = item.getAttribute("forceover");
					// Each message has only its own content, intent and extras.
					summary = detail = category = mimetype = action = uri = null;
					extraKey.setLength(0);
					extraValue.setLength(0);
					// A fresh empty list means no extras when the message has no intent child; if
					// several content or intent children exist, the last one wins.
					dataItems = new ArrayList<XmlNode>();
					for (int j = 0; j < item.children.size(); j++) {
						XmlNode sub = item.children.get(j);
						if ("content".equals(sub.name)) {
							summary = sub.getAttribute("title");
							detail = sub.text;
						} else if ("intent".equals(sub.name)) {
							category = sub.getAttribute("category");
							mimetype = sub.getAttribute("mine_type");
							action = sub.getAttribute("action");
							uri = sub.getAttribute("uri");
							dataItems = sub.children;
						}
					}
					// Each data child appends its name and text, each followed by "#EOESDK#":
					// children a=1 and b=2 give keys "a#EOESDK#b#EOESDK#" and values
					// "1#EOESDK#2#EOESDK#", the format MsgManagerActivity splits.
					for (int k = 0; k < dataItems.size(); k++) {
						XmlNode subitem = dataItems.get(k);
						extraKey.append(subitem.getAttribute("name"))
								.append("#EOESDK#");
						extraValue.append(subitem.text).append("#EOESDK#");
					}

					// An intent row is stored only when the action is non-empty; the message row's
					// last field records this as "true" or "false".
					if (!TextUtils.isEmpty(action)) {
						messageDb.insertMsg(messageid, startDate, endDate, force,
								summary, detail, "true");
						messageDb.insertIntent(messageid, category, mimetype,
								action, uri, extraKey.toString(), extraValue.toString());
					} else {
						messageDb.insertMsg(messageid, startDate, endDate, force,
								summary, detail, "false");
					}

					// The message id is also the notification id and the PendingIntent request
					// code, so it must parse as an int; otherwise the exception ends the loop and
					// the remaining messages are skipped.
					showNotification(summary, detail, new MsgIntent(messageid, category,
							mimetype, action, uri, extraKey.toString(), extraValue.toString()), Integer.parseInt(messageid),
							android.R.drawable.stat_sys_download);
				}
				removeExpiredMessages();
				messageDb.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on both success and failure once the database object exists, so the service
			// stops after every completed download.
			if (messageDb != null) {
				messageDb.close();
				stopSelf();
			}
		}

	}

	/**
	 * Rebuilds the intent from the same fields and extras format that MsgManagerActivity uses, so
	 * tapping the notification and tapping the list row offer the same chooser.
	 */
	public void showNotification(String summary, String detail, MsgIntent intent, int notifyKey, int iconId) {
		Intent oriIntent = null;
		if (intent != null) {
			// A message without an intent has no uri.
			oriIntent = new Intent(intent.action, intent.uri == null ? null : Uri.parse(intent.uri));
			// setType alone would clear the data URI set above
			if (!TextUtils.isEmpty(intent.mimeType)) {
				oriIntent.setDataAndType(oriIntent.getData(), intent.mimeType);
			}
			// get all the extra datas; -1 keeps an empty last value
			String[] keyList = intent.extraKeys.split("#EOESDK#", -1);
			String[] valueList = intent.extraValues.split("#EOESDK#", -1);
			for (int i = 0; i < keyList.length; i++) {
				if (!TextUtils.isEmpty(keyList[i]))
					oriIntent.putExtra(keyList[i], valueList[i]);
			}
		}

		int chooseID = ApiHelper.getResourceId("string", "eoesdk_msg_choose");
		// A per-message request code with FLAG_UPDATE_CURRENT gives each notification its own
		// chooser intent, while a repeated id updates the earlier one in place.
		PendingIntent contentIntent = PendingIntent.getActivity(this, notifyKey,
				Intent.createChooser(oriIntent, getResources().getString(chooseID)),
				PendingIntent.FLAG_UPDATE_CURRENT);

		// construct the Notification object.
		Notification notif = new Notification(iconId, summary,
				System.currentTimeMillis());

		// Set the info for the views that show in the notification panel.
		notif.setLatestEventInfo(this, summary, detail,contentIntent);

		// Send the notification.
		notificationManager.notify(notifyKey, notif);
	}

	/**
	 * Needs messageDb open; onComplete calls it before closing the database.
	 */
	public void removeExpiredMessages() {
		ArrayList<CharSequence> messageids = new ArrayList<CharSequence>();
		long end = System.currentTimeMillis();
		String endDate = String.valueOf(end);
		messageids = messageDb.loadMsgIdsOverBefore(endDate);
		// delete all expired info related originals
		for (int i = 0; i < messageids.size(); i++) {
			String id = messageids.get(i).toString();
			messageDb.deleteIntent("msgid", id);
			messageDb.deleteMsg("msgid", id);
		}
	}

	/**
	 * The default "0" means no earlier sync; any other value also records the current time under
	 * request_message_date as a side effect.
	 */
	private String getLastSyncVersion() {
		String ver_sync = null;
		prefs = this.getSharedPreferences("sdk_shared", MODE_PRIVATE);
		ver_sync = prefs.getString("ver_sync", "0");
		if (!"0".equals(ver_sync)) {
			prefs.edit().putLong("request_message_date", System.currentTimeMillis()).commit();
		}
		return ver_sync;
	}

	private void saveSyncVersion(String ver_sync) {
		prefs.edit().putString("ver_sync", ver_sync).commit();
	}

	private String getValidType() {
		return "15";
	}

	private String buildMessageUrl() {
		prefs = this.getSharedPreferences("sdk_shared", MODE_PRIVATE);
		// A URL stored under msg_service_url overrides the built-in default.
		String baseUrl = prefs.getString("msg_service_url", "http://sdk.msgserver.example/libs/apps/msg");
		StringBuffer buffer = new StringBuffer();
		// On a first run this gives baseUrl?timecode=0&validtype=15.
		buffer.append(baseUrl).append("?timecode=").append(getLastSyncVersion()).append("&validtype=").append(getValidType());
		return buffer.toString();
	}

}
