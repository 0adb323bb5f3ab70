/*
 * TimerTask whose run only calls SplashActivity.goToMain, on whatever thread fires the task.
 */
package com.talvatro.esafetoken;

import java.util.TimerTask;

final class GoToMainTask extends TimerTask {	
	final SplashActivity activity;
	
    GoToMainTask(SplashActivity activity) {
    	this.activity = activity;
	}
	
	@Override
	public final void run() {
		activity.goToMain();
	}
}
