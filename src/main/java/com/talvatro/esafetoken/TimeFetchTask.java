/*
 * Worker that asks UpdateTime for the server time and posts the result to its syncHandler. It
 * sends what 1 only when the fetch succeeds and serverTime is exactly 26 characters long, and what
 * 0 otherwise.
 */
package com.talvatro.esafetoken;

import android.os.Message;

    final class TimeFetchTask implements Runnable {
		final UpdateTime activity;

		TimeFetchTask(UpdateTime updateTime) {
			this.activity = updateTime;
		}

		@Override
		public final void run() {
			Message msg = new Message();
			if(activity.fetchServerTime()){
				if(activity.serverTime.length() == 26){
					msg.what = 1;
					activity.syncHandler.sendMessage(msg);
				}else{
					msg.what = 0;
					activity.syncHandler.sendMessage(msg);
				}
			}else{
				msg.what = 0;
				activity.syncHandler.sendMessage(msg);
			}
		}
	}
