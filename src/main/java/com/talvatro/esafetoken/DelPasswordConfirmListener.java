/*
 * Confirm button of the delete-password screen's dialog. It closes the dialog, hides the soft
 * keyboard and finishes the activity, changing no stored data.
 */
package com.talvatro.esafetoken;

import android.content.DialogInterface;

final class DelPasswordConfirmListener implements
		android.content.DialogInterface.OnClickListener {
	final DelPassWordActivity activity;

	DelPasswordConfirmListener(DelPassWordActivity delpasswordactivity) {
		activity = delpasswordactivity;
	}

	public final void onClick(DialogInterface dialog, int i) {
		dialog.dismiss();
		activity.hideKeyboard();
		activity.finish();
	}
}
