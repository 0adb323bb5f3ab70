/*
 * Dialog button handler for declining the upgrade: it closes the dialog and sends the splash
 * handler's activity on to the main screen.
 */
package com.talvatro.esafetoken;

import android.content.DialogInterface;

final class UpdateCancelListener implements DialogInterface.OnClickListener {
	final SplashUpdateHandler handler;
    UpdateCancelListener(SplashUpdateHandler handler) {
    	this.handler = handler;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which){
		dialog.dismiss();
		handler.activity.goToMain();
	}
}
