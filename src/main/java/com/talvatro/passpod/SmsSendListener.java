/*
 * Sends the step-three SMS text to the number typed in AuthcodeActivity, and refuses an empty or
 * all-space number.
 */
package com.talvatro.passpod;

import android.text.TextUtils;
import android.view.View;

import com.talvatro.esafetoken.util.Logger;
import com.talvatro.esafetoken.util.ToastHelper;
import com.talvatro.esafetoken.util.sms.SmsSender;

final class SmsSendListener implements View.OnClickListener {
	final AuthcodeActivity activity;

	SmsSendListener(AuthcodeActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// Trimming first means a number made only of spaces counts as empty and gets the warning
		// toast.
		activity.phoneNumber = activity.phoneInput.getText().toString()
				.trim();
		if (TextUtils.isEmpty(activity.phoneNumber)) {
			ToastHelper
					.showToast("手机号码不能为空",
							this.activity.getApplicationContext());
		} else {
			SmsSender smsSend = new SmsSender();
			smsSend.send(this.activity.getApplicationContext(), activity.phoneNumber,
					activity.smsContent);
			Logger.log(activity.logTag, "短信内容为" + activity.phoneNumber);
			// The success toast follows the send call directly, with no delivery check here.
			ToastHelper
					.showToast("短信发送成功",
							this.activity.getApplicationContext());
		}
	}
}
