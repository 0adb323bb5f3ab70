/*
 * Dialog button handler that finishes the splash activity without dismissing the dialog itself.
 */
package com.talvatro.esafetoken;

import android.content.DialogInterface;

final class SplashExitListener implements DialogInterface.OnClickListener {
	final SplashActivity activity;
	
	SplashExitListener(SplashActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
