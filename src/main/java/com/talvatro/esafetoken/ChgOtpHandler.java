/*
 * Turns result codes posted for the ChgOtp screen into user feedback. Each toast is written into
 * the activity's toast field, so the activity keeps a reference to the one it is showing.
 */
package com.talvatro.esafetoken;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * Reacts to results on the ChgOtp screen. Every handled code first closes the screen's progress
 * dialog.
 */
final class ChgOtpHandler extends Handler {
	final ChgOtpActivity activity;

	ChgOtpHandler(ChgOtpActivity activity) {
		super();
		this.activity = activity;
	}

	public final void handleMessage(Message message) {
		super.handleMessage(message);
		switch (message.what) {
		case 0:
			activity.progressDialog.dismiss();
			activity.toast = Toast
					.makeText(
							activity.getApplicationContext(),
							"\u9000\u8ba2\u5e94\u7528\u5931\u8d25\uff0c\u53ef\u80fd\u662f\u7f51\u7edc\u95ee\u9898\u6216\u670d\u52a1\u5668\u7ef4\u62a4\u4e2d\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5\uff01",
							Toast.LENGTH_LONG);
			activity.toast.show();
			break;

		// On success, the toast text is the app name looked up by appId followed by a fixed
		// suffix; String.valueOf turns a null name into "null" instead of throwing. The keyboard
		// is then hidden and the screen finishes.
		case 1:
			activity.progressDialog.dismiss();
			activity.toast = Toast
					.makeText(
							activity.getApplicationContext(),
							(new StringBuilder(
									String.valueOf(activity.dataStore
											.getAppName(activity.appId))))
									.append("\u5e94\u7528\u9000\u8ba2\u6210\u529f\uff01")
									.toString(), Toast.LENGTH_SHORT);
			activity.toast.show();
			activity.hideKeyboard();
			activity.finish();
			break;

		// Unlike code 1, this leaves the screen open after the toast.
		case 2:
			activity.progressDialog.dismiss();
			activity.toast = Toast
					.makeText(
							activity.getApplicationContext(),
							"\u6821\u51c6\u5e94\u7528\u6210\u529f\uff01",
							Toast.LENGTH_LONG);
			activity.toast.show();
			break;
		// Any other code is ignored, and the progress dialog stays as it is.
		default:
			break;
		}
	}
}
