/*
 * Handles the positive button of the update dialog: passes the context and the update info set on
 * the dialogs to EnhancedAgent.startFeedback, then shows a short toast.
 */
package com.calnera.api.update;

import android.content.DialogInterface;
import android.widget.Toast;

import com.calnera.api.EnhancedAgent;

class InstallClickListener implements DialogInterface.OnClickListener {
    final UpdateDialogs dialogs;

    InstallClickListener(UpdateDialogs dialogs) {
        super();
        this.dialogs = dialogs;
    }

    public void onClick(DialogInterface dialog, int which) {
        EnhancedAgent.startFeedback(dialogs.context, dialogs.updateInfo);
        Toast.makeText(dialogs.context, "确定更新", 2000).show();
    }
}
