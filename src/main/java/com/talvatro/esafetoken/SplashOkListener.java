/*
 * Dialog button handler that calls the splash activity's checkStartup without dismissing the
 * dialog itself.
 */
package com.talvatro.esafetoken;

import android.content.DialogInterface;

final class SplashOkListener implements DialogInterface.OnClickListener {
	final SplashActivity activity;
    
    SplashOkListener(SplashActivity activity) {
    	this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.checkStartup();
	}
}
