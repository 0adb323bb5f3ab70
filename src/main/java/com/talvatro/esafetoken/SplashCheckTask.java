/*
 * Runnable that asks the splash activity for a serial number. On success it goes to the main
 * screen; otherwise it schedules a delayed message through SplashActivity's static helper.
 */
package com.talvatro.esafetoken;

final class SplashCheckTask implements Runnable { 
	final SplashActivity activity;
	
    SplashCheckTask(SplashActivity activity) {
    	this.activity = activity;
	}
	
    @Override
    public final void run() {
    	if(activity.fetchSerialNumber()) {
    		activity.goToMain();             		
    	} else {
    		SplashActivity.sendDelayMessage();
    	}
    }
}
