/*
 * Button listener for the network-error dialog; it takes no action, so the dialog simply closes
 * when the button is pressed.
 */
package com.calnera.api.update;

import android.content.DialogInterface;

class NetErrorListener implements DialogInterface.OnClickListener {
    final UpdateDialogs dialogs;

    NetErrorListener(UpdateDialogs dialogs) {
        super();
        this.dialogs = dialogs;
    }

    public void onClick(DialogInterface dialog, int which) {
    }
}
