/*
 * Runs the activity's syncServerTime and posts 101 to its handler when that succeeds and
 * serverTime is exactly 26 characters long; otherwise it posts 100.
 */
package com.talvatro.esafetoken;

import android.os.Message;

final class TimeSyncRunnable implements Runnable {
	final WheelotpActivity activity;

	TimeSyncRunnable(WheelotpActivity wheelotpactivity) {
		activity = wheelotpactivity;
	}

	public final void run() {
		Message message = new Message();
		if (activity.syncServerTime()
				&& activity.serverTime.length() == 26) {
			message.what = 101;
			activity.handler.sendMessage(message);
		} else {
			message.what = 100;
			activity.handler.sendMessage(message);
		}
	}
}
