/*
 * Dismisses the dialog, stores the text of the new-password field through setPwd, then hides the
 * soft keyboard before finishing the change-password screen.
 */
package com.talvatro.esafetoken;

import android.content.DialogInterface;

final class ChangePasswordSaveListener implements
		android.content.DialogInterface.OnClickListener {
	final ChangePasswordActivity activity;

	ChangePasswordSaveListener(ChangePasswordActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.storage.setPwd(activity.newPassword.getText().toString());
		activity.hideKeyboard();
		activity.finish();
	}
}
