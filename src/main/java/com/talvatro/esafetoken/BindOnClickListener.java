/*
 * When the dialog's button is pressed, sets the "bind" flag in the token's preferences, texts "BD"
 * + "TEL" + the series number to a fixed number, then starts icon download and binding on a new
 * thread.
 */
package com.talvatro.esafetoken;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.talvatro.esafetoken.util.sms.SmsSender;

final class BindOnClickListener implements
		android.content.DialogInterface.OnClickListener {
	final AllToken token;
	private final String suffix;

	BindOnClickListener(AllToken token, String seriesNo) {
		this.token = token;
		suffix = seriesNo;
	}

	public final void onClick(DialogInterface dialog, int which) {
		SharedPreferences.Editor editor = token.preferences.edit();
		editor.putBoolean("bind", true);
		editor.commit();
		// The body is plain concatenation, so a series number of "123" sends "BDTEL123".
		new SmsSender().send(token.getApplicationContext(), "106900000000",
				(new StringBuilder("BD")).append("TEL")
						.append(suffix).toString());
		// The thread is kept in the token's workerThread field; IconDownloadRunnable reports its
		// result through AllToken.notifyHandler.
		token.workerThread = new Thread(new IconDownloadRunnable(token));
		token.workerThread.start();
	}
}
