/*
 * Dialog button handler for the up-to-date notice: it closes the dialog and sends the splash
 * handler's activity on to the main screen.
 */
package com.talvatro.esafetoken;

import android.content.DialogInterface;

final class UpdateLaterListener implements DialogInterface.OnClickListener {
	final SplashUpdateHandler handler;
    UpdateLaterListener(SplashUpdateHandler handler) {
    	this.handler = handler;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which){
		dialog.dismiss();
		handler.activity.goToMain();
	}
}
