/*
 * Runs on the Handler's thread after the download code posts MSG_INSTALL_DONE. It checks the saved
 * file against the expected MD5, then replaces the ongoing progress notification with a completed
 * or failed one under the same tag.
 */
package com.calnera.api.update;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

class DownloadHandler extends Handler {
    final UpdateDownloader downloader;

    DownloadHandler(UpdateDownloader downloader) {
        super();
        this.downloader = downloader;
    }

    public void handleMessage(Message msg) {
        switch (msg.what) {
        case UpdateDownloader.MSG_INSTALL_DONE:
            try {
                String filemd5 = downloader.updateInfo.md5;
                String md5 = downloader.getFileMd5(downloader.fileName);
                // The progress entry is cleared before the outcome is posted under the same tag.
                downloader.cancelNotification(downloader.notificationTag);
                // An empty expected MD5 skips verification and counts as complete; otherwise any
                // mismatch, including a null local digest, deletes the APK and posts the failure
                // entry.
                if (TextUtils.isEmpty(filemd5)) {
                    downloader.showCompleteNotification(downloader.context,
                            downloader.updateInfo.title, "eoesdk_update_successedclick",
                            downloader.notificationTag);
                } else if (!filemd5.trim().equals(md5)) {
                    downloader.deleteApk();
                    downloader.showStatusNotification(downloader.updateInfo.title,
                            "eoesdk_update_failedclick", downloader.notificationTag);
                } else {
                    downloader.showCompleteNotification(downloader.context,
                            downloader.updateInfo.title, "eoesdk_update_successedclick",
                            downloader.notificationTag);
                }
            } catch (Exception e) {
                // Any exception here turns the downloader's success flag off, and no outcome
                // notification is posted.
                Log.e("can not install", e.getMessage());
                downloader.success = false;
            }
            break;
        default:
            break;
        }
    }
}
