/*
 * Handles the negative button of the update dialog by showing a short toast through the dialogs'
 * context; no download is started.
 */
package com.calnera.api.update;

import android.content.DialogInterface;
import android.widget.Toast;

class CancelUpdateListener implements DialogInterface.OnClickListener {
    final UpdateDialogs dialogs;

    CancelUpdateListener(UpdateDialogs dialogs) {
        super();
        this.dialogs = dialogs;
    }

    public void onClick(DialogInterface dialog, int which) {
        Toast.makeText(dialogs.context, "取消更新", 2000).show();
    }
}
