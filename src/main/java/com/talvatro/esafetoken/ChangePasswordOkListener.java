/*
 * On confirm, closes the dialog, saves the new-password field's text through the activity's
 * storage with setPwd, and finishes the activity without hiding the keyboard.
 */
package com.talvatro.esafetoken;

import android.content.DialogInterface;

final class ChangePasswordOkListener implements
		android.content.DialogInterface.OnClickListener {
	final ChangePasswordActivity activity;

	ChangePasswordOkListener(ChangePasswordActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.storage.setPwd(activity.newPassword.getText().toString());
		activity.finish();
	}
}
