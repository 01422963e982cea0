/*
 * Asks a remote endpoint whether a newer build exists and guides the user through the answer with
 * dialogs. checkUpdate sends an XML request through DownloadManager with this object as listener,
 * shows a non-cancelable progress dialog and schedules a delayed cancel; onComplete or onError
 * then close that dialog and show either a message or an update prompt built from the response.
 * The shared dialog field is what CheckTimeoutHandler cancels, so each delayed message closes
 * whichever dialog was last stored there.
 */
package com.calnera.api.update;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.SystemClock;
import android.text.format.DateFormat;

import com.calnera.api.Constants;
import com.calnera.api.download.DataFormat;
import com.calnera.api.download.DownloadListener;
import com.calnera.api.download.DownloadManager;
import com.calnera.api.download.DownloadRequest;
import com.calnera.api.download.NetworkUtils;
import com.calnera.api.response.ErrorResult;
import com.calnera.api.response.list.ResultList;
import com.calnera.api.response.list.XmlNode;
import com.calnera.api.util.ApiHelper;

import java.util.ArrayList;

public class UpdateChecker implements Constants, DownloadListener {
	private Context context;
	private UpdateDialogs dialogs;
	/**
	 * Package-visible so CheckTimeoutHandler can cancel it; it is reassigned to each new progress,
	 * message or update dialog.
	 */
	Dialog dialog;
	/**
	 * Static, so the value is shared by all checkers; both callbacks set it to false.
	 */
	private static boolean canCheck = true;
	Handler timeoutHandler = new CheckTimeoutHandler(this);

	public UpdateChecker(Context context) {
		this.context = context;
		dialogs = new UpdateDialogs(this.context);
	}

	/**
	 * Does nothing without a context; with no connection it shows the network-error dialog instead
	 * of sending the request.
	 */
	public void checkUpdate() {
		if (context != null) {
			// The app's current version code becomes the latestver query value.
			int versionCode = ApiHelper.getVersionCode(context);

			if (NetworkUtils.isConnected(context)) {

				String updateUrl = buildCheckUrl(versionCode);

				DownloadRequest downloadRequest = new DownloadRequest(
						DataFormat.xml, updateUrl, 3,
						null, null);
				// The callbacks receive this id back but do not use it.
				DownloadManager.getInstance(context).download(0,
						downloadRequest, this);
				/* show progress */
				dialog = dialogs.createDialog(UpdateDialogs.TYPE_PROGRESS, null, null);
				// Non-cancelable, so the dialog stays until a callback or the 30-second timeout
				// message cancels it.
				dialog.setCancelable(false);
				dialog.show();
				// Queues message 0 at current uptime plus 30000 ms; when it fires,
				// CheckTimeoutHandler cancels whatever dialog the field then holds.
				timeoutHandler.sendEmptyMessageAtTime(0, SystemClock.uptimeMillis() + 30000 );

			} else {
				Dialog netErrorDialog = dialogs.createDialog(UpdateDialogs.TYPE_NET_ERROR, null, null);
				netErrorDialog.show();
			}
		}

	}

	/**
	 * Appends the version code as the latestver parameter; for version code 12 the query ends with
	 * ?latestver=12.
	 */
	private static String buildCheckUrl(int versionCode) {
		StringBuilder sb = new StringBuilder();
		sb.append("https://sdk.updates.example/libs/apps/check_version").append("?latestver=").append(versionCode);
		return sb.toString();
	}

	/**
	 * Closes the progress dialog, then branches on which element the XML result contains: msg
	 * gives the already-up-to-date message, update gives the update prompt, and a result with
	 * neither shows nothing.
	 */
	@Override
	public void onComplete(int id, DownloadRequest request, Object result) {
		String title;
		String message;
		if(dialog != null){
			dialog.cancel();
		}
		canCheck =false;
		// The cast relies on the XML format requested in checkUpdate producing a ResultList.
		ResultList list = (ResultList) result;
		if (list.hasAllNames(new String[] { "msg" })) {
			ArrayList<XmlNode> items = list.getItemsNamed("msg");
			message = items.get(0).text;
			// Both title and message come from string resources that ApiHelper looks up by name.
			Resources r = getResources();
			title = r.getString(ApiHelper.getResourceId("string","eoesdk_update_attention"));
			message = r.getString(ApiHelper.getResourceId("string","eoesdk_update_already_new"));
			dialog = dialogs.createDialog(UpdateDialogs.TYPE_MESSAGE, title, message);
			dialog.setCancelable(false);
			dialog.show();

			// Another cancel is queued 30 seconds out; a cancel message still pending from
			// checkUpdate also closes whatever dialog the field holds when it fires.
			timeoutHandler.sendEmptyMessageAtTime(0, SystemClock.uptimeMillis() + 30000 );

		} else if (list.hasAllNames(new String[] { "update" })) {
			// Only the first update node is read; every attribute below comes from it.
			ArrayList<XmlNode> items = list.getItemsNamed("update");

			String ver = items.get(0).getAttribute("ver");
			String versionName = items.get(0)
			.getAttribute("versionName");
			String appName = items.get(0)
			.getAttribute("package");
			String uri = items.get(0).getAttribute("uri");
			String force = items.get(0).getAttribute("force");
			String size = items.get(0).getAttribute("size");
			String sizeString = items.get(0)
			.getAttribute("sizeString");
			String updateTitle = items.get(0)
			.getAttribute("title");
			String md5 = items.get(0).getAttribute("md5");
			String timestampSec = items.get(0)
			.getAttribute("timestamp");

			// The node's text, not an attribute, becomes the update message shown after the
			// update-message label.
			title = ((XmlNode) list.getItemsNamed("update").get(0)).text;


			FeedbackCallback updateInfo = new FeedbackCallback();
			// Integer.valueOf, Integer.parseInt and Long.valueOf throw NumberFormatException if
			// ver, size or timestamp is missing or not numeric; Boolean.valueOf gives true only
			// for "true" in any letter case, and false otherwise or for null.
			updateInfo.versionCode = Integer.valueOf(ver);
			updateInfo.versionName = versionName;
			updateInfo.downloadUrl = uri;
			updateInfo.packageName = appName;
			updateInfo.force = Boolean.valueOf(force);
			updateInfo.title = updateTitle;
			updateInfo.updateMessage = title;
			updateInfo.size = Integer.parseInt(size);
			updateInfo.sizeString = sizeString;
			updateInfo.md5 = md5;
			updateInfo.timestamp = Long.valueOf(timestampSec);

			Resources res = getResources();
			// The timestamp attribute is in seconds and is multiplied by 1000 for DateFormat, so
			// 1700000000 becomes 1700000000000 ms and is shown as a yyyy-MM-dd date.
			String modified = res.getString(ApiHelper.getResourceId(
					"string", "eoesdk_update_updatetime"))
					+ DateFormat.format(
							"yyyy-MM-dd",
							Long.valueOf(timestampSec).longValue() * 1000);
			String vName = res.getString(ApiHelper.getResourceId(
					"string", "eoesdk_update_versionname"))
					+ versionName;
			String fileSize = res.getString(ApiHelper.getResourceId(
					"string", "eoesdk_update_filesize"))
					+ sizeString;
			String updateMessage = res.getString(ApiHelper.getResourceId(
					"string", "eoesdk_update_updatemessage"))
					+ title;
			// The body is four label-plus-value lines: update time, version name, file size and
			// the node text.
			message = modified + "\n" + vName + "\n" + fileSize + "\n" + updateMessage;
			String updateDialogTitle = res.getString(ApiHelper.getResourceId(
					"string", "eoesdk_update_notify"));

			// The info is set before createDialog so TYPE_UPDATE can choose its icon from force,
			// and the install button can pass the info on.
			dialogs.setUpdateInfo(updateInfo);
			dialog = dialogs.createDialog(UpdateDialogs.TYPE_UPDATE, updateDialogTitle, message);
			dialog.setCancelable(false);
			dialog.show();

			timeoutHandler.sendEmptyMessageAtTime(0, SystemClock.uptimeMillis() + 30000);

		}
	}

	/**
	 * Closes the progress dialog and shows an error message dialog, using the error's own message
	 * when an error is given and a string resource otherwise.
	 */
	@Override
	public void onError(int id, DownloadRequest request, ErrorResult error) {
		if(dialog != null){
			dialog.cancel();
		}
		canCheck =false;
		String errorMessage;
		if (error != null) {
			errorMessage = error.getErrorMessage();
		} else {
			errorMessage = getResources().getString(ApiHelper.getResourceId("string","eoesdk_update_unknow"));
		}

		// This local variable shadows the field, so the timeout handler never cancels the error
		// dialog; it stays until the user dismisses it.
		Dialog dialog = dialogs.createDialog(UpdateDialogs.TYPE_MESSAGE, context.getResources()
				.getString(ApiHelper.getResourceId("string",
				"eoesdk_update_error")), errorMessage);
		dialog.show();
	}

	private Resources getResources() {
		return context.getResources();
	}

}
