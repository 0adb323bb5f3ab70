/*
 * Moves AuthcodeActivity to its third step, where the card password and serial number are framed
 * as an SMS text the user can send to a phone number.
 */
package com.talvatro.passpod;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talvatro.esafetoken.R;

final class AuthcodeStep2NextListener implements View.OnClickListener {
	final AuthcodeActivity activity;

	AuthcodeStep2NextListener(AuthcodeActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		this.activity.setContentView(R.layout.authcode_step3);
		String authCode = activity.tokenStore
				.getTokenAuthCodeByAppId(activity.appId);
		// These views are stored on the activity because SmsSendListener reads phoneInput and
		// smsContent from it when Send is pressed.
		activity.sendButton = (Button) activity.findViewById(R.id.send);
		activity.smsPreview = (TextView) activity.findViewById(R.id.TV_send);
		activity.phoneInput = (EditText) activity.findViewById(R.id.et_num);
		activity.titleView = (TextView) activity
				.findViewById(R.id.authcode_title3);
		activity.backButton = (ImageButton) activity
				.findViewById(R.id.authcode_back3);
		activity.titleView.setText(activity.appTitle);
		// The text is kept in smsContent as well as shown, so the previewed text is the one that
		// gets sent.
		activity.smsContent = "我的《" + activity.appTitle + "》安全令牌服务卡密码为："
				+ authCode + "\n令牌序列号为：" + activity.serialNumber
				+ " \n以上内容仅供令牌解除绑定时使用，请妥善保管，防止外泄！";

		activity.smsPreview.setText(activity.smsContent);
		activity.sendButton.setOnClickListener(new SmsSendListener(
				this.activity));
		activity.backButton.setOnClickListener(new AuthcodeStep3BackListener(
				this.activity));
	}
}
