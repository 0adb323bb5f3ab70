package com.talvatro.esafetoken;

import java.util.TimerTask;

final class SplashDelayTask2 extends TimerTask {	
	final SplashActivity activity;
	
    SplashDelayTask2(SplashActivity activity) {
    	this.activity = activity;
	}
	
	@Override
	public final void run() {
		activity.goToMain();
	}
}
