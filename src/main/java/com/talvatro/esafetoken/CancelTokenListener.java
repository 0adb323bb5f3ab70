/*
 * Negative button of TokenWebViewClient's enable-token prompt; it only dismisses the dialog, so no
 * token is added.
 */
package com.talvatro.esafetoken;

import android.content.DialogInterface;

final class CancelTokenListener implements
		android.content.DialogInterface.OnClickListener {
	final TokenWebViewClient owner;

	CancelTokenListener(TokenWebViewClient webviewclient) {
		owner = webviewclient;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
