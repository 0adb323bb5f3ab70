/*
 * Dialog button handler that starts UpdateService with the latest version name in the "newvername"
 * extra and then moves on to the main screen. The download goes on in the service while the app
 * keeps running.
 */
package com.talvatro.esafetoken;

import android.content.DialogInterface;
import android.content.Intent;

final class SplashUpdateListener implements DialogInterface.OnClickListener {
	final SplashActivity activity;
	
    SplashUpdateListener(SplashActivity activity) {
    	this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which){	 
		dialog.dismiss();
	
		Intent intent = new Intent(activity, UpdateService.class); 
		intent.putExtra("newvername", activity.latestVersion);
		activity.startService(intent);	
		activity.goToMain();
	}
}
