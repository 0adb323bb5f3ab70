/*
 * Dialog button handler that closes the dialog and sends the splash handler's activity on to the
 * main screen.
 */
package com.talvatro.esafetoken;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnClickListener {
	final SplashUpdateHandler handler;
    CancelListener(SplashUpdateHandler handler) {
    	this.handler = handler;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which){
		dialog.dismiss();
		handler.activity.goToMain();
	}
}
