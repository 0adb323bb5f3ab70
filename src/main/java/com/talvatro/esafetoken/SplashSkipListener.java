/*
 * Dialog button handler that closes the dialog and sends the splash activity straight to the main
 * screen.
 */
package com.talvatro.esafetoken;

import android.content.DialogInterface;

final class SplashSkipListener implements DialogInterface.OnClickListener {
	final SplashActivity activity;
    
    SplashSkipListener(SplashActivity activity) {
    	this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();	
		activity.goToMain();
	}
}
