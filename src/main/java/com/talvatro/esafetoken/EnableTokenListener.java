/*
 * Positive button of the enable-token prompt; after closing the dialog, it passes the AllToken
 * held by its TokenWebViewClient to the static AllToken.addToken.
 */
package com.talvatro.esafetoken;

import android.content.DialogInterface;

final class EnableTokenListener implements
		android.content.DialogInterface.OnClickListener {
	final TokenWebViewClient owner;

	EnableTokenListener(TokenWebViewClient webviewclient) {
		owner = webviewclient;
	}

	public final void onClick(DialogInterface dialog, int i) {
		dialog.dismiss();
		AllToken.addToken(owner.token);
	}
}
