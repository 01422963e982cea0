/*
 * Button listener for plain message dialogs; its click does nothing, so pressing OK just closes
 * the dialog.
 */
package com.calnera.api.update;

import android.content.DialogInterface;

class MessageOkListener implements DialogInterface.OnClickListener {
	final UpdateDialogs dialogs;

	MessageOkListener(UpdateDialogs dialogs) {
		super();
		this.dialogs = dialogs;
	}

	public void onClick(DialogInterface dialog, int which) {
	}
}
