/*
 * Button listener for the plain-message dialog; onClick does nothing, so pressing OK only closes
 * the dialog.
 */
package com.calnera.api.msg;

import android.content.DialogInterface;

class MsgDialogClickListener implements DialogInterface.OnClickListener {
	final MsgManagerActivity activity;

	MsgDialogClickListener(MsgManagerActivity managerActivity) {
		activity = managerActivity;
	}

	public void onClick(DialogInterface dialog, int which) {

	}
}
