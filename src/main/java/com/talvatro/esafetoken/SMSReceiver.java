/*
 * Watches incoming SMS for messages from one fixed sender. A body starting with 'r' is withheld
 * from other receivers. The rest of that body goes through CryptoUtil.encrypt, and four characters
 * of the result are stored as the password with state 1. A broadcast limited to this package then
 * carries that password to the set-password screen. A body starting with '<' is only withheld, and
 * any other body is left alone.
 */
package com.talvatro.esafetoken;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.talvatro.esafetoken.database.DatabaseHelper;
import com.talvatro.passpod.crypto.CryptoUtil;

public class SMSReceiver extends BroadcastReceiver {
	/**
	 * Holds the last password derived by this receiver object.
	 */
	private String password;
	private DatabaseHelper store;
	private static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";
	/**
	 * Builds one SmsMessage per entry of the "pdus" extra. If any PDU fails to parse, the loop
	 * stops, and that slot and every later slot stay null.
	 */
	private static SmsMessage[] extractMessages(Intent intent) {
		// A PDU is a "protocol data unit". This is the industrial standard for SMS
		// message.
		Object[] pdus = (Object[]) intent.getSerializableExtra("pdus");
		byte[][] bPdus = new byte[pdus.length][];
		for (int i = 0; i < pdus.length; i++) {
			bPdus[i] = (byte[]) pdus[i];
		}
		SmsMessage[] msgs = new SmsMessage[bPdus.length];
		for (int i = 0; i < msgs.length; i++) {
			try {
				byte[] pdu = bPdus[i];
				msgs[i] = SmsMessage.createFromPdu(pdu);
			} catch (Exception e) {
				e.printStackTrace();
				break ;
			}
		}
		return msgs;
	}

	// 解析短信内容

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (action.equals(ACTION)) {
			// Extract the SMS message.
			SmsMessage[] msgs = extractMessages(intent);
			String messageBody = null;
			// Parts are checked in order. The first null part, null sender or exception ends the
			// whole receive, so no later part is read.
			for (SmsMessage msg : msgs) {
				if(null == msg) {
					return ;
				}
				try {
					if (msg.equals("")) {
						return;
					}
					if (msg.getOriginatingAddress() == null) {
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}

				if (msg.getOriginatingAddress() != null
						&& !msg.getOriginatingAddress().toString().equals("")
						&& msg.getOriginatingAddress().equals("10690000000")) {
					messageBody = msg.getDisplayMessageBody();
					if (messageBody.charAt(0) == 'r') {
						try {
							// Stops lower-priority receivers of the ordered SMS broadcast from
							// getting this message.
							abortBroadcast();// 丢弃短信，不广播出去

							// 去掉首字符 'r'
							messageBody = messageBody.substring(1);

							if(null != messageBody) {
								password = CryptoUtil.encrypt("YOUR_SMS_KEY_HEX", messageBody);
							}
							if (password != null) {
								// Keeps characters 24 to 27. If the result is shorter than 28
								// characters, this throws, and the catch below returns with
								// nothing stored.
								password = password.substring(24, 28);

								// Opens a helper for this one write and closes it once the state
								// and password are saved.
								store = new DatabaseHelper(context);
								store.setPwdState(1);
								store.setPwd(password);
								store.close();

								// token password saved in database. Return it to "SetPassword" page
								Bundle b = new Bundle();
								b.putString("password", password);
								Intent intent1 = new Intent(
										"cn.com.talvatro_GSTA.easytoken.activity.SetPasswordActivity");
								intent1.putExtras(b);
								// Restricts delivery to receivers inside this app.
								intent1.setPackage(context.getPackageName());
								context.sendBroadcast(intent1);
							}
							return;
						} catch (Exception e) {
							return;
						}
					} else if (messageBody.charAt(0) == '<') {
						// Only withheld; the loop then goes on to the next part.
						abortBroadcast();
					} else {
						return;
					}
				}
			}
		}
	}
}
