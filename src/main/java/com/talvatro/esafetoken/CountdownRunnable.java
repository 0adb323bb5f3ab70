/*
 * Background loop that once a second lowers the activity's refreshSeconds, shows it on the
 * progress bar and posts message 1111 to the activity's handler. It runs until the thread is
 * interrupted, either during the sleep or between ticks.
 */
package com.talvatro.esafetoken;

import android.os.Message;

final class CountdownRunnable implements Runnable {
	final WheelotpActivity activity;

	CountdownRunnable(WheelotpActivity wheelotpactivity) {
		activity = wheelotpactivity;
	}

	public final void run() {
		try {
			do {
				Thread.sleep(1000L);
				activity.refreshSeconds = activity.refreshSeconds - 1;
				// The value cycles 29 down to 1 and then 30: from 1 it drops to 0 and is reset.
				// WheelOtpHandler makes a new code when it sees 30.
				if (activity.refreshSeconds == 0)
					activity.refreshSeconds = 30;
				activity.progressBar.setProgress(activity.refreshSeconds);
				Message message = new Message();
				message.what = 1111;
				activity.handler.sendMessage(message);
			} while (!Thread.interrupted());
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
}
