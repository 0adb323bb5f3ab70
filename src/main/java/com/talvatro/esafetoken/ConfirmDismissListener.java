/*
 * Positive button for TokenWebViewClient's already-added notice; it only closes the dialog and
 * leaves the token's fields untouched.
 */
package com.talvatro.esafetoken;

import android.content.DialogInterface;

final class ConfirmDismissListener implements
		android.content.DialogInterface.OnClickListener {
	final TokenWebViewClient owner;

	ConfirmDismissListener(TokenWebViewClient webviewclient) {
		owner = webviewclient;
	}

	public final void onClick(DialogInterface dialog, int i) {
		dialog.dismiss();
	}
}
