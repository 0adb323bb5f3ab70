/*
 * Shows a one-time password for one app entry as digit images, and lets the user regenerate it,
 * resynchronise the key, hear it or unsubscribe. onCreate reads the app id and OTP type from the
 * intent, loads the OTP length, and builds the working key. It encrypts a key part with the stored
 * seed; the key part comes from AppConstants.keyPool when FileDownloader.findKeyIndex gives an
 * index, and otherwise from the database. onClick uses that key to generate an OTP from a stored
 * counter (otpType 0) or from a typed challenge, or to derive, send by SMS and store a new key.
 * showOtp turns each OTP character into a drawable level of one digit image.
 */
package com.talvatro.esafetoken;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.otp.core.OtpGenerator;
import com.talvatro.esafetoken.database.DatabaseHelper;
import com.talvatro.esafetoken.hex.HexCodec;
import com.talvatro.esafetoken.util.AppConstants;
import com.talvatro.esafetoken.util.AudioPlayTask;
import com.talvatro.esafetoken.util.FileDownloader;
import com.talvatro.esafetoken.util.keygen.KeyDeriver;
import com.talvatro.esafetoken.util.sms.SmsSender;
import com.talvatro.passpod.crypto.CryptoUtil;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

public class ChgOtpActivity extends Activity implements View.OnClickListener {
	private ImageButton backButton;
	private Button getButton;
	private Button timeButton;
	private Button unsubscribeButton;
	private EditText inputEdit;
	String appId;
	private String key;
	private String serialNo;
	private ImageButton audioButton;
	private TextView titleView;
	private String otp;
	private String input;
	DatabaseHelper dataStore;
	/**
	 * -1 means the app has no pool entry, so the key part is read from the database; onCreate and
	 * the time button both branch on this value.
	 */
	private int keyIndex;
	private String appType;
	private String mode;
	private int otpType;
	Toast toast;
	/**
	 * Passed as the key type to getKeyPartByAppId, and also placed in the SMS body the time button
	 * sends.
	 */
	private String keyType = "01";
	private int digits;

	private Handler handler;

	/**
	 * Eight image slots, one per OTP digit; onCreate hides the last two unless the length is 8.
	 */
	private ImageView[] digitViews = new ImageView[8];

	private String[] labels = new String[] { "令牌立即退订", "令牌保留到月底", "取消" };

	ProgressDialog progressDialog;

	/**
	 * An empty string becomes all zeros of the current length. Each character c sets level c - '0'
	 * on its image, and any value outside 0..9 shows level 0. For example, "402917" sets levels 4,
	 * 0, 2, 9, 1, 7. The string must have at least digits characters, or charAt throws.
	 */
	private void showOtp(String otpString) {
		if (otpString.equals("")) {
			if (digits == 8) {
				otpString = "00000000";
			} else if (digits == 6) {
				otpString = "000000";
			}
		}
		int otpNums[] = new int[digits];
		for (int i = 0; i < digits; i++) {
			otpNums[i] = otpString.charAt(i) - '0';
			if (otpNums[i] == 0) {
				digitViews[i].getDrawable().setLevel(0);
			} else if (otpNums[i] == 1) {
				digitViews[i].getDrawable().setLevel(1);

			} else if (otpNums[i] == 2) {
				digitViews[i].getDrawable().setLevel(2);

			} else if (otpNums[i] == 3) {
				digitViews[i].getDrawable().setLevel(3);

			} else if (otpNums[i] == 4) {
				digitViews[i].getDrawable().setLevel(4);

			} else if (otpNums[i] == 5) {
				digitViews[i].getDrawable().setLevel(5);

			} else if (otpNums[i] == 6) {
				digitViews[i].getDrawable().setLevel(6);

			} else if (otpNums[i] == 7) {
				digitViews[i].getDrawable().setLevel(7);

			} else if (otpNums[i] == 8) {
				digitViews[i].getDrawable().setLevel(8);

			} else if (otpNums[i] == 9) {
				digitViews[i].getDrawable().setLevel(9);

			} else {
				digitViews[i].getDrawable().setLevel(0);
			}

		}

	}

	/**
	 * Hides the soft keyboard of whichever view has focus, and does nothing when no view is
	 * focused.
	 */
	final void hideKeyboard() {
		View v = getCurrentFocus();

		if (v != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tiaozhan_back:
			hideKeyboard();
			this.finish();
			break;
		case R.id.tiaozhan_get:
			// Counter mode: the stored counter is read and advanced in one call, and -1 from the
			// database shows zeros instead of an OTP.
			if (otpType == 0) {
				int counter = dataStore.getAndIncrementCounter(appId);
				if (counter == -1) {
					showOtp("");
					break;
				}
				try {
					byte[] keyBytes = HexCodec.decode(key);
					// The mode from getKeyType picks the OtpGenerator overload. "0" passes the
					// key, the decoded serial and FileDownloader.prepare(counter); "1" passes the
					// key and the raw counter; "2" passes the key bytes in the second-to-last
					// argument. Any other mode leaves otp as it was.
					if (mode.equals("0")) {
						otp = OtpGenerator.generate(HexCodec.decode(key),
								HexCodec.decode(serialNo),
								FileDownloader.prepare(counter), digits);
					} else if (mode.equals("1")) {
						otp = OtpGenerator.generate(HexCodec.decode(key), counter,
								digits);
					} else if (mode.equals("2")) {
						otp = OtpGenerator.generate(null, null, counter, null,
								keyBytes, digits);
					}
					showOtp(otp);
					// This break leaves the switch only on success; an exception goes to the break
					// at the end of the case and leaves the display unchanged.
					break;
				} catch (InvalidKeyException e) {
					e.printStackTrace();
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				input = inputEdit.getText().toString();
				// Challenge mode: an empty field shows zeros and generates nothing.
				if (input == null || input.length() <= 0) {
					showOtp("");
					break;
				}
				try {
					// pad the challenge code to 8 characters
					while (input.length() < 8) {
						// Zeros are appended on the right, so "1234" becomes "12340000"; longer
						// input is kept as typed.
						input += "0";
					}
					dataStore.close();
					byte[] keyBytes = HexCodec.decode(key);
					// Modes 0 and 1 take the padded challenge as bytes in the platform default
					// charset, while mode 2 takes the string itself.
					byte[] inputBytes = input.getBytes();
					if (mode.equals("0")) {
						otp = OtpGenerator.generate(keyBytes,
								HexCodec.decode(serialNo), inputBytes, digits);
					} else if (mode.equals("1")) {
						otp = OtpGenerator
								.generate(keyBytes, FileDownloader.prepare(inputBytes), digits);
					} else if (mode.equals("2")) {
						otp = OtpGenerator.generate(null, null, null, input,
								keyBytes, digits);
					}
					showOtp(otp);
					break;
				} catch (Exception e) {
					e.printStackTrace();
				} catch (Throwable e) {
				}
			}
			break;
		case R.id.tiaozhan_time:
			final Message message = new Message();
			// Resynchronisation runs only for app type "1"; other types ignore the button.
			if (appType.equals("1")) {
				progressDialog.show();
				// This overwrites the key field, so later OTPs on this screen use the newly
				// derived key instead of the one built in onCreate.
				key = KeyDeriver.derive(serialNo);
				String keyPart = null;
				if (keyIndex != -1) {
					keyPart = AppConstants.keyPool[keyIndex];
				} else {
					keyPart = dataStore.getKeyPartByAppId(appId, keyType);
				}
				byte[] keyBytes = null;
				// Pool keys encrypt "01" + serial + key, and database keys encrypt serial + key;
				// both are hex-decoded before encryption.
				if (keyIndex != -1) {
					keyBytes = CryptoUtil.encrypt(HexCodec.decode(keyPart),
							HexCodec.decode("01" + serialNo + key));
				} else {
					keyBytes = CryptoUtil.encrypt(HexCodec.decode(keyPart),
							HexCodec.decode(serialNo + key));
				}
				String keyStr = new String(HexCodec.encode(keyBytes));
				// The SMS body is the fee code part, the app id, keyType and the hex of the
				// encrypted block, joined in that order.
				String data = dataStore.getFeeCodePartByAppId(appId, 2) + appId
						+ keyType + keyStr;
				String appMode = dataStore.getAppMode(appId);
				// An app mode other than "1" or "2" sends no SMS, but the counter reset and seed
				// update below still run.
				if (appMode.equals("1")) {
					new SmsSender().send(getApplicationContext(), "100000001", data);
				} else if (appMode.equals("2")) {
					new SmsSender().send(getApplicationContext(), "100000000002", data);
				}
				// The counter starts again from its reset value, and the new seed is the key
				// encrypted with the key part, stored as upper-case hex.
				dataStore.resetCounter(appId);
				byte[] seedBytes = CryptoUtil.encrypt(HexCodec.decode(keyPart),
						HexCodec.decode(key));
				String seedStr = new String(HexCodec.encode(seedBytes)).toUpperCase();
				dataStore.setSeed(appId, seedStr);
				// Message what 2 goes to ChgOtpHandler after the seed is stored, following the
				// progress dialog shown at the start of this case.
				message.what = 2;
				handler.sendMessage(message);
			}
			break;
		case R.id.tiaozhan_audio:
			// Audio plays only once an OTP has been generated and the button is clickable.
			if (otp != null && !otp.equals("") && audioButton.isClickable()) {
				AudioPlayTask task = new AudioPlayTask(ChgOtpActivity.this);
				task.execute(otp);
			}
			break;
		case R.id.tiaozhan_td:
			// The main screen offers this app's unsubscribe choices, as its long press does.
			startActivity(new Intent(this, MainActivity.class).putExtra("unsubscribe", appId)
					.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The helper is created before anything else because onCreate reads the app's length,
		// name, seed, key part and type from it.
		dataStore = new DatabaseHelper(this);
		setContentView(R.layout.otp_layout1);
		Bundle bundle = getIntent().getExtras();
		appId = bundle.getString("appid");
		otpType = bundle.getInt("otpType");
		// Each time this screen is created, the app's use count goes up and its info is logged.
		dataStore.incrementUsedTimes(appId);
		dataStore.logAppInfo(appId);
		digits = dataStore.getOtpLengthByAppId(appId);
		titleView = (TextView) this.findViewById(R.id.textview_in_tiaozhan);
		inputEdit = (EditText) this.findViewById(R.id.tiaozhan_p0);
		timeButton = (Button) this.findViewById(R.id.tiaozhan_time);
		unsubscribeButton = (Button) this.findViewById(R.id.tiaozhan_td);
		getButton = (Button) this.findViewById(R.id.tiaozhan_get);
		audioButton = (ImageButton) this.findViewById(R.id.tiaozhan_audio);
		backButton = (ImageButton) this.findViewById(R.id.tiaozhan_back);
		audioButton.setOnClickListener(this);
		timeButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		unsubscribeButton.setOnClickListener(this);
		getButton.setOnClickListener(this);
		audioButton.setClickable(true);

		digitViews[0] = (ImageView) this.findViewById(R.id.imageView_in_cha);
		digitViews[1] = (ImageView) this.findViewById(R.id.imageView1);
		digitViews[2] = (ImageView) this.findViewById(R.id.imageView2);
		digitViews[3] = (ImageView) this.findViewById(R.id.imageView3);
		digitViews[4] = (ImageView) this.findViewById(R.id.imageView4);
		digitViews[5] = (ImageView) this.findViewById(R.id.imageView5);
		digitViews[6] = (ImageView) this.findViewById(R.id.imageView6);
		digitViews[7] = (ImageView) this.findViewById(R.id.imageView7);
		// Challenge mode hides the time button and keeps the input field; counter mode hides the
		// field and resizes the get button.
		if (otpType != 0) {
			timeButton.setVisibility(View.INVISIBLE);
			getButton.setBackgroundResource(R.drawable.input_challenge);
		} else {
			inputEdit.setVisibility(View.GONE);
			getButton.setBackgroundResource(R.drawable.get_token);
			getButton.setHeight(45);
			getButton.setWidth(160);
		}
		if (digits != 8) {
			digitViews[6].setVisibility(View.GONE);
			digitViews[7].setVisibility(View.GONE);
		}
		inputEdit.setHint("请输入挑战码");
		titleView.setText(dataStore.getAppName(appId));
		String seed = dataStore.getSeedByAppId(appId);
		keyIndex = FileDownloader.findKeyIndex(appId);
		if (keyIndex != -1) {
			key = AppConstants.keyPool[keyIndex];
		} else {
			key = dataStore.getKeyPartByAppId(appId, keyType);
		}
		// The first 32 characters of the encrypted key part become the working key, which onClick
		// hex-decodes.
		key = CryptoUtil.encrypt(key, seed).substring(0, 32);
		serialNo = dataStore.getIccid();
		appType = dataStore.getAppType(appId);
		mode = dataStore.getKeyType(appId);
		TextView seriesNoView = (TextView) findViewById(R.id.dx_num2);
		String sn = dataStore.getSeriesNo();
		// A serial longer than 15 characters is shown in groups of four, for example
		// "1234567890123456" as "1234-5678-9012-3456"; anything after the twelfth character stays
		// in the last group.
		if (sn.length() > 15) {
			seriesNoView.setText("软件序列号:" + sn.substring(0, 4) + "-"
					+ sn.substring(4, 8) + "-" + sn.substring(8, 12) + "-"
					+ sn.substring(12));
		} else {
			seriesNoView.setText("未获取到软件序列号");
		}
		// Each screen keeps its own dialog, so a destroyed screen is not held by the class.
		progressDialog = new ChgOtpProgressDialog(this, this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
		progressDialog.setMessage("请稍候...");
		dataStore.close();

		handler = new ChgOtpHandler(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStop() {
		// The database helper is closed whenever the screen stops.
		dataStore.close();
		super.onStop();
	}

}
