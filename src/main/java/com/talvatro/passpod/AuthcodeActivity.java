/*
 * Shows the service card password for the app whose ID PasspodActivity cached in
 * AppConstants.cachedAppId. When the store has no code, onCreate shows step 1 with a progress
 * dialog and starts AuthcodeFetchTask, which saves the code and calls showStep2. Otherwise
 * onCreate goes straight to showStep2. The listener classes read and write this activity's fields,
 * so later steps depend on values set here.
 */
package com.talvatro.passpod;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talvatro.esafetoken.R;
import com.talvatro.esafetoken.database.DatabaseHelper;
import com.talvatro.esafetoken.util.AppConstants;

public class AuthcodeActivity extends Activity{

	ProgressDialog progressDialog;
	String appId;
	String serialNumber;
	String appTitle;
	DatabaseHelper tokenStore;
	ImageButton backButton;
	String phoneNumber;
	String smsContent;
	TextView titleView;
	String logTag = "Esafe";
	Button sendButton;
	EditText phoneInput;
	TextView smsPreview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appId = AppConstants.cachedAppId;
        tokenStore = new DatabaseHelper(this);
        appTitle = tokenStore.getAppName(appId);
        serialNumber = tokenStore.getTokenSnByAppId(appId);
		String authCode = tokenStore.getTokenAuthCodeByAppId(appId);
		// A null stored code is the case that asks the server.
		if (authCode == null) {
			setContentView(R.layout.authcode_step1);
			final TextView title = (TextView) findViewById(R.id.authcode_title1);
			title.setText(appTitle);
			progressDialog = ProgressDialog.show(this, "请稍等...",
					"获取服务卡中...", true);
			new AuthcodeFetchTask(this).execute();
			findViewById(R.id.authcode_back1).setOnClickListener(
					new AuthcodeStep1BackListener(this));
		} else {
			showStep2();
		}
	}

	final void showStep2() {
		setContentView(R.layout.authcode_step2);
		String authCode = tokenStore.getTokenAuthCodeByAppId(appId);
		// 每4位插入一个空格
		for (int i = 3; i > 0; i--) {
			// Inserting from the right keeps the earlier offsets valid: 1234567890123456 becomes
			// 123456789012 3456, then 12345678 9012 3456, then 1234 5678 9012 3456. The code needs
			// at least 12 characters.
			authCode = authCode.substring(0, 4*i) + " " + authCode.substring(4*i);
		}
		TextView view = (TextView) findViewById(R.id.authcode);
		TextView title = (TextView) findViewById(R.id.authcode_title2);
		title.setText(appTitle);
		view.setText(authCode);
		findViewById(R.id.au_bf).setOnClickListener(
				new AuthcodeStep2NextListener(this));
		findViewById(R.id.authcode_back2).setOnClickListener(
				new AuthcodeStep2BackListener(this));
	}
	
}
