/*
 * Dialog button handler for retrying: it closes the dialog and starts a new thread that runs a
 * newly constructed SplashActivity as its Runnable.
 */
package com.talvatro.esafetoken;

import android.content.DialogInterface;

final class RetryListener implements DialogInterface.OnClickListener {
	final SplashUpdateHandler handler;
    RetryListener(SplashUpdateHandler handler) {
    	this.handler = handler;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which){
		dialog.dismiss();
		new Thread(new SplashActivity()).start();		
	}
}
