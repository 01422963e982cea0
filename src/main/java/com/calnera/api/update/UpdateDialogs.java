/*
 * Builds the dialogs the update flow shows, chosen by the int type passed to createDialog. The
 * button listeners keep a back reference to this object and read its context and update info from
 * it, so setUpdateInfo must come before an update dialog whose install button is used. Types with
 * no case, TYPE_ERROR among them, return null.
 */
package com.calnera.api.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.calnera.api.Constants;
import com.calnera.api.util.ApiHelper;

public class UpdateDialogs implements Constants {
    /**
     * Package-visible so the listeners can show toasts and start the update with it.
     */
    Context context;
    public static final int TYPE_UPDATE = 1;
    public static final int TYPE_MESSAGE = 2;
    public static final int TYPE_ERROR = 3;
    public static final int TYPE_PROGRESS = 4;
    public static final int TYPE_NET_ERROR = 5;
    FeedbackCallback updateInfo;
    private DialogState state;

    public UpdateDialogs(Context context) {
        this.context = context;
    }

    public void setUpdateInfo(FeedbackCallback updateInfo) {
        this.updateInfo = updateInfo;
    }

    /**
     * Title and message are used only by the message and update types; the other types take their
     * text from string resources.
     */
    public Dialog createDialog(int id, String title, String message) {
        switch (id) {
        case TYPE_MESSAGE:
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setTitle(title).setMessage(message)
                    .setPositiveButton(android.R.string.ok, new MessageOkListener(this));
            return dialog.create();
        case TYPE_NET_ERROR:
            AlertDialog.Builder netErrorDialog = new AlertDialog.Builder(context);
            netErrorDialog.setTitle(android.R.string.dialog_alert_title).setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage(context.getResources().getString(ApiHelper.getResourceId("string", "eoesdk_update_netbreak")))
                    .setPositiveButton(android.R.string.ok, new NetErrorListener(this));
            return netErrorDialog.create();
        case TYPE_PROGRESS:
            // Returned without being shown; the caller sets cancelability and calls show.
            ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setTitle(context.getResources().getString(ApiHelper.getResourceId("string", "eoesdk_update_connecting")));
            progressDialog.setMessage(context.getResources().getString(ApiHelper.getResourceId("string", "eoesdk_update_loading")));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            return progressDialog;
        case TYPE_UPDATE:
            /* icon */
            int icon = android.R.drawable.ic_dialog_alert;
            // A forced update switches to the info icon; missing info or a non-forced update keeps
            // the alert icon.
            if (updateInfo != null && updateInfo.force == true) {
                // 是否强制更新
                icon = android.R.drawable.ic_dialog_info;

            }

            AlertDialog.Builder updateDialog = new AlertDialog.Builder(context);
            // OK starts the update through InstallClickListener, and Cancel only shows a toast;
            // back does not close the dialog because it is not cancelable.
            updateDialog.setTitle(title).setCancelable(false).setMessage(message)
                    .setIcon(icon)
                    .setPositiveButton(android.R.string.ok, new InstallClickListener(this)) // set
                    // 确定按钮
                    .setNegativeButton(android.R.string.cancel, new CancelUpdateListener(this));
            return updateDialog.create();
        default:
            break;
        }
        return null;
    }
}
