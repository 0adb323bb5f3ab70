/*
 * Dialog button handler that closes the dialog and finishes the splash handler's activity, so the
 * app leaves the startup screen.
 */
package com.talvatro.esafetoken;

import android.content.DialogInterface;

final class ExitListener implements DialogInterface.OnClickListener {
	final SplashUpdateHandler handler;
    ExitListener(SplashUpdateHandler handler) {
    	this.handler = handler;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which){
		dialog.dismiss();
		handler.activity.finish();
	}
}
