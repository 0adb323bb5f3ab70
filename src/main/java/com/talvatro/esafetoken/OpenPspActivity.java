/*
 * Entry screen for one token app, chosen by AppConstants.cachedAppId. If the app's OTP state is 5,
 * it shows a progress dialog and runs OpenPspLoadTask; otherwise it opens PasspodActivity for the
 * app and closes itself. showVerifyView swaps in a layout with the image downloaded from
 * captchaUrl. Activation sends a generated one-time password together with the token serial and
 * partner number, and counts a reply of exactly "0" as success. showActivateResult then shows a
 * success or failure layout. The static progressDialog and handler connect this screen to its
 * tasks and listeners.
 */
package com.talvatro.esafetoken;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvatro.esafetoken.database.DatabaseHelper;
import com.talvatro.esafetoken.util.AppConstants;
import com.talvatro.esafetoken.util.FileDownloader;
import com.talvatro.esafetoken.util.Logger;
import com.talvatro.passpod.PasspodActivity;
import com.talvatro.passpod.net.HttpUtil;
import com.talvatro.passpod.psw.OtpGenerator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class OpenPspActivity extends Activity implements OnClickListener {

	String appId;
	String activationCode;
	String captchaUrl;
	String appName;
	String logTag = "Esafe";

	private ImageButton backButton;
	private Bundle extras;
	private OtpGenerator otpGenerator = OtpGenerator.getInstance();

	DatabaseHelper database;
	static ProgressDialog progressDialog;
	static Handler handler;

	/**
	 * handler is static and set in onCreate, so a call before then throws, and messages always go
	 * to the most recently created instance.
	 */
	static void sendHandlerMessage(int what) {
		Message message = new Message();
		message.what = what;
		handler.sendMessage(message);
	}

	// 显示验证码界面
	void showVerifyView() {
		// Dismisses the dialog from onCreate before swapping the layout.
		progressDialog.dismiss();
		setContentView(R.layout.apply_verfy);
		// Fetches the image synchronously, blocking the calling thread until the bytes arrive.
		byte[] imageBytes = HttpUtil.getBytes(captchaUrl);
		ImageView codeImage = (ImageView) findViewById(R.id.apply_iv_vcode);
		Button sendButton = (Button) findViewById(R.id.btn_apply2_send);
		Button resetButton = (Button) findViewById(R.id.btn_apply2_reset);
		ImageButton verifyBackButton = (ImageButton) findViewById(R.id.IB_verfy);
		TextView titleView = (TextView) findViewById(R.id.TV_verfy);
		codeImage.setImageBitmap(BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length));
		titleView.setText(appName);
		sendButton.setOnClickListener(new OpenPspShowDialogListener(this));
		resetButton.setOnClickListener(new ClearVcodeListener(this));
		verifyBackButton.setOnClickListener(new OpenPspCancelListener(this));
	}

	/**
	 * Sets OtpGenerator.forceRefresh before generating the password, then sends it with the token
	 * serial and partner number for this app. Returns false on any exception.
	 */
	final boolean activate(String appId) {
		boolean result = false;
		OtpGenerator.forceRefresh = true;
		String pass = otpGenerator.generateOtp(this);
		String spId = database.getSpIdByAppId(appId);
		String url = "http://service.activation.example:8080/intra/Activate?accessKey=YOUR_ACCESS_KEY&sn="
				+ database.getTokenSnByAppId(appId) + "&password=" + pass + "&partnerNumber=" + spId;
		// The password value is masked before the URL is logged.
		Logger.log(logTag, "激活surl：" + url.replaceAll("password=[^&]*", "password=***"));
		try {
			InputStream input = FileDownloader.download(url);
			BufferedReader reader = new BufferedReader(new InputStreamReader(input));
			StringBuilder sBuilder = new StringBuilder();

			String line;
			// Reply lines are joined with single spaces and trimmed, so only a body of just "0"
			// succeeds. For example, "0\n" gives "0", while "0\nOK" gives "0 OK" and fails.
			while ((line = reader.readLine()) != null) {
				sBuilder.append(line).append(" ");
			}
			String content = sBuilder.toString().trim();
			input.close();
			Logger.log(logTag, "返回激活结果为：" + content);
			if (content.equals("0")) {
				result = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	void startActivateTask() {
		new OpenPspVerifyTask(this).execute();
	}

	// 激活并显示结果界面
	void showActivateResult() {
		// activate runs on the calling thread, while the layout changes below touch views.
		boolean activated = activate(appId);
		Logger.log(logTag, "激活状态为" + activated);
		if (activated) {
			setContentView(R.layout.apply_success);
			Button quitButton = (Button) findViewById(R.id.btn_quit);
			Button startButton = (Button) findViewById(R.id.btn_apply3_start);
			ImageButton successBackButton = (ImageButton) findViewById(R.id.IB_success);
			((TextView) findViewById(R.id.TV_success)).setText(appName);
			successBackButton.setOnClickListener(new OpenPspBackListener(this));
			quitButton.setOnClickListener(new OpenPspDoneListener(this));
			startButton.setOnClickListener(new OpenPspPasspodListener(this));
			// Reached only after a successful activation.
			database.markAppsInactive(appId);
		} else {
			setContentView(R.layout.apply_fail);
			Button restartButton = (Button) findViewById(R.id.btn_restart);
			ImageButton failBackButton = (ImageButton) findViewById(R.id.IB_fail);
			((TextView) findViewById(R.id.TV_fail)).setText(appName);
			failBackButton.setOnClickListener(new OpenPspExitListener(this));
			restartButton.setOnClickListener(new OpenPspCloseListener(this));
			Logger.log(logTag, "激活失败");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button_in_all_token:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_token);

		database = new DatabaseHelper(this);
		extras = getIntent().getExtras();
		backButton = (ImageButton) findViewById(R.id.back_button_in_all_token);
		backButton.setOnClickListener(this);

		appId = extras.getString("appid");
		appId = AppConstants.cachedAppId;
		appName = database.getAppName(appId);
		Logger.log(logTag, "通过主界面传过来的appid为" + appId);
		int otpState = database.getOtpStateByAppId(appId);
		Logger.log(logTag, "otpState:" + otpState);
		handler = new OpenPspHandler(this);

		// Only state 5 stays on this screen for loading; any other state goes straight to
		// PasspodActivity.
		if (otpState == 5) {
			progressDialog = ProgressDialog.show(this, "请稍等...", "正在初始化中...", true);
			progressDialog.setCancelable(true);
			OpenPspLoadTask loadTask = new OpenPspLoadTask(this);
			loadTask.execute();
		} else {
			Intent intent = new Intent(this, PasspodActivity.class);
			intent.putExtra("appid", appId);
			startActivity(intent);
			OpenPspActivity.this.finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always closes this screen and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
