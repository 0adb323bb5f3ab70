/*
 * Handler for the time-based OTP screen. Codes 100 and 101 come from TimeSyncRunnable, and 1111
 * ticks arrive from CountdownRunnable to refresh the clock, the hint and, every 30 ticks, an
 * eight-digit code drawn as image levels. Codes 0 and 1 close the progress dialog and show a
 * toast, with 1 also finishing the screen.
 */
package com.talvatro.esafetoken;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.otp.core.OtpGenerator;
import com.talvatro.esafetoken.hex.HexCodec;
import com.talvatro.esafetoken.util.FileDownloader;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

final class WheelOtpHandler extends Handler {
	final WheelotpActivity activity;

	WheelOtpHandler(WheelotpActivity wheelotpactivity) {
		super();
		activity = wheelotpactivity;
	}

	public final void handleMessage(Message message) {
		super.handleMessage(message);
		switch (message.what) {
		// Codes 0 and 100 only close the screen's progress dialog and show a long toast.
		case 0:
			activity.progressDialog.dismiss();
			activity.toast = Toast.makeText(activity
					.getApplicationContext(),
					"\u9000\u8ba2\u5e94\u7528\u5931\u8d25\uFF0C\u53EF\u80FD\u662F\u7F51\u7EDC\u95EE\u9898\u6216\u670D\u52A1\u5668\u7EF4\u62A4\u4E2D\uFF0C\u8BF7\u7A0D\u540E\u91CD\u8BD5\uFF01",
					Toast.LENGTH_LONG);
			activity.toast.show();
			break;

		case 100:
			activity.progressDialog.dismiss();
			activity.toast = Toast
					.makeText(
							activity.getApplicationContext(),
							"\u83B7\u53D6\u65F6\u95F4\u5931\u8D25\u5931\u8D25\uFF0C\u53EF\u80FD\u662F\u7F51\u7EDC\u95EE\u9898\u6216\u670D\u52A1\u5668\u7EF4\u62A4\u4E2D\uFF0C\u8BF7\u7A0D\u540E\u91CD\u8BD5\uFF01",
							Toast.LENGTH_LONG);
			activity.toast.show();
			break;

		case 101:
			activity.progressDialog.dismiss();
			// TimeSyncRunnable only posts 101 for a 26-character time. Its first 19 characters
			// match the "yyyy-MM-dd HH:mm:ss" pattern, and the rest is dropped.
			activity.serverTime = activity.serverTime.substring(0, 19);
			SimpleDateFormat simpledateformat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			Date date = null;
			try {
				date = simpledateformat.parse(activity.serverTime);
			} catch (Exception exception) {
				exception.printStackTrace();
			}
			// The parsed moment, in milliseconds, goes to applyTimeOffset; SimpleDateFormat reads
			// it in the device's default time zone.
			WheelotpActivity.applyTimeOffset(activity, date.getTime());
			break;
		case 1111:
			// Device time in seconds plus the per-app offset from getSubTimeByAppId. It is
			// recomputed on every tick so the clock stays current even when no new code is made.
			activity.tokenTime = Calendar.getInstance().getTimeInMillis()
					/ 1000L + activity.tokenStore.getSubTimeByAppId(activity.appId);
			// A new code is made only when the countdown has just wrapped to 30, once per 30
			// ticks.
			if (30 == activity.refreshSeconds)
				try {
					byte keyBytes[] = HexCodec.decode(activity.digest);
					// otpMode picks the generator. "0" passes the key, the decoded iccid and
					// encodeTime(tokenTime); "1" passes the key and the time in seconds; "2"
					// recomputes the time and uses keyBytes. Any other mode leaves otp unchanged,
					// so the old code is redrawn.
					if (activity.otpMode.equals("0"))
						activity.otp = OtpGenerator
								.generate(HexCodec.decode(activity.digest),
										HexCodec.decode(activity.iccid),
										FileDownloader.encodeTime(activity.tokenTime),
										activity.otpLength);
					else if (activity.otpMode.equals("1"))
						activity.otp = OtpGenerator.generate(HexCodec
								.decode(activity.digest), activity.tokenTime,
								activity.otpLength);
					else if (activity.otpMode.equals("2"))
						activity.otp = OtpGenerator
								.generate(Long.valueOf(Calendar.getInstance()
										.getTimeInMillis()
										/ 1000L
										+ activity.tokenStore
												.getSubTimeByAppId(activity.appId)),
										Integer.valueOf(1), null, null,
										keyBytes, activity.otpLength);
					activity.tokenStore.close();
					activity.currentOtp = activity.otp;
					// Exactly eight characters are read. An otp shorter than eight throws
					// StringIndexOutOfBoundsException, which is caught below, and the images not
					// yet reached keep their old levels.
					int digits[] = new int[8];
					for (int j = 0; j < 8; j++) {
						digits[j] = WheelotpActivity.digitValue(activity.otp
								.charAt(j));
						// Digits 0 to 9 set the matching level on their image's drawable, and any
						// other value from digitValue falls back to level 0.
						if (digits[j] == 0)
							activity.digitImages[j].getDrawable().setLevel(0);
						else if (digits[j] == 1)
							activity.digitImages[j].getDrawable().setLevel(1);
						else if (digits[j] == 2)
							activity.digitImages[j].getDrawable().setLevel(2);
						else if (digits[j] == 3)
							activity.digitImages[j].getDrawable().setLevel(3);
						else if (digits[j] == 4)
							activity.digitImages[j].getDrawable().setLevel(4);
						else if (digits[j] == 5)
							activity.digitImages[j].getDrawable().setLevel(5);
						else if (digits[j] == 6)
							activity.digitImages[j].getDrawable().setLevel(6);
						else if (digits[j] == 7)
							activity.digitImages[j].getDrawable().setLevel(7);
						else if (digits[j] == 8)
							activity.digitImages[j].getDrawable().setLevel(8);
						else if (digits[j] == 9)
							activity.digitImages[j].getDrawable().setLevel(9);
						else
							activity.digitImages[j].getDrawable().setLevel(0);
					}

				} catch (Exception exception2) {
					exception2.printStackTrace();
				}
			// The target is countdown moved by 15 within the 30-second cycle: a countdown of 20
			// matches at 5, one of 10 at 25. On a match, the audio button is re-enabled and
			// resetCountdown runs.
			if (activity.refreshSeconds == (activity.countdown > 15 ? activity.countdown - 15
					: activity.countdown + 15)) {
				activity.audioButton.setEnabled(true);
				activity.audioButton.setClickable(true);
				WheelotpActivity.resetCountdown(activity);
			}
			SimpleDateFormat simpledateformat1 = new SimpleDateFormat(
					"HH:mm:ss");
			// tokenTime is in seconds, so it is scaled to milliseconds for Date.
			activity.clockText
					.setText((new StringBuilder(" "))
							.append(simpledateformat1.format(new Date(
									activity.tokenTime * 1000L))).toString());
			activity.refreshTip.setText("\u53E3\u4EE4\u5C06\u5728 "
					+ activity.refreshSeconds + " \u79D2\u540E\u5237\u65B0\uFF01");
			break;

		// Unlike code 0, this ends the screen after a short toast that starts with the app name
		// from tokenStore.getAppName.
		case 1:
			activity.progressDialog.dismiss();
			activity.toast = Toast
					.makeText(
							activity.getApplicationContext(),
							(new StringBuilder(
									String.valueOf(activity.tokenStore
											.getAppName(activity.appId))))
									.append("\u5E94\u7528\u9000\u8BA2\u6210\u529F\uFF01")
									.toString(), Toast.LENGTH_SHORT);
			activity.toast.show();
			activity.finish();
			break;
		}
	}
}
