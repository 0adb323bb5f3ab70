package com.talvatro.esafetoken;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.talvatro.esafetoken.util.sms.SmsSender;

/**
 * Marks the token as bound, sends the binding SMS, then binds on a worker.
 */
final class BindOnClickListener implements
		android.content.DialogInterface.OnClickListener {
	final AllToken token;
	private final String suffix;

	BindOnClickListener(AllToken t, String s) {
		token = t;
		suffix = s;
	}

	public final void onClick(DialogInterface dialog, int which) {
		SharedPreferences.Editor editor = token.preferences.edit();
		editor.putBoolean("bind", true);
		// commit writes synchronously, so the flag is stored before the SMS goes out.
		editor.commit();
		SmsSender smssender = new SmsSender();
		// The body is "BDTEL" plus the suffix. For example, suffix "123" gives "BDTEL123".
		smssender.send(token.getApplicationContext(), "106900000000",
				(new StringBuilder(String.valueOf("BD"))).append("TEL")
						.append(suffix).toString());
		token.workerThread = new Thread(new IconDownloadRunnable(token));
		token.workerThread.start();
	}
}
