/*
 * Shows a time-based one-time password for one app as digit images, refreshes it on a fixed cycle
 * and lets the user correct the clock offset it uses. onCreate reads the app's key material from
 * DatabaseHelper, builds the first password and starts CountdownRunnable. That thread posts a tick
 * every second to WheelOtpHandler on the main thread, which moves the progress bar and regenerates
 * the password whenever the tick equals refreshSeconds. The time button either opens UpdateTime or
 * runs TimeSyncRunnable, whose result becomes a per-app offset through applyTimeOffset. Every
 * password uses the local clock plus that stored offset.
 */
package com.talvatro.esafetoken;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.otp.core.OtpGenerator;
import com.talvatro.esafetoken.database.DatabaseHelper;
import com.talvatro.esafetoken.hex.HexCodec;
import com.talvatro.esafetoken.util.AudioPlayTask;
import com.talvatro.esafetoken.util.FileDownloader;
import com.talvatro.esafetoken.util.ResponseParser;
import com.talvatro.passpod.crypto.CryptoUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class WheelotpActivity extends Activity implements android.view.View.OnClickListener {
	/**
	 * Counts from refreshSeconds down to 1 and wraps back, posting each value as message 0 under
	 * "seconds". With refreshSeconds 30 the sequence is 30, 29, ..., 1, 30, so the handler's
	 * regeneration branch fires once every 30 ticks, starting with the very first tick.
	 */
	class CountdownRunnable implements Runnable {
		public void run() {
			int i = refreshSeconds;
			do {
				// The loop exits only here. An interrupt that arrives during sleep is re-flagged
				// in the catch below, so this check sees it on the next pass; this is how
				// onDestroy stops the thread.
				if (Thread.currentThread().isInterrupted()) {
					return;
				}
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putInt("seconds", i);
				msg.setData(data);
				msg.what = 0;
				handler.sendMessage(msg);
				if (i == 1) {
					i = refreshSeconds;
				} else {
					i--;
				}
				try {
					// After the refresh tick has been posted, i equals refreshSeconds - 1, so
					// currentOtp is copied from otp once per cycle.
					if (i == refreshSeconds - 1) {
						currentOtp = otp;
					}
					Thread.sleep(1000L);
				} catch (InterruptedException interruptedexception) {
					Thread.currentThread().interrupt();
				}
			} while (true);
		}
		CountdownRunnable() {
		}
	}
	
	/**
	 * Fetches the server time off the main thread. It posts message 4 with epoch milliseconds
	 * under "time", or message 3 on any failure, including an unparsable serverTime or one shorter
	 * than 19 characters.
	 */
	class TimeSyncRunnable implements Runnable {
		public void run() {
			Message msg = new Message();
			try {
				Bundle data = new Bundle();
				Boolean success = syncServerTime();
				if (success) {
					// Only the first 19 characters, in yyyy-MM-dd HH:mm:ss form, are parsed, in
					// the device's default time zone; anything after them, such as fractional
					// seconds, is dropped.
					data.putLong("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(serverTime.substring(0, 19)).getTime());
					msg.what = 4;
				} else {
					msg.what = 3;
				}
				msg.setData(data);
			} catch (Exception e) {
				e.printStackTrace();
				msg.what = 3;
			}
			handler.sendMessage(msg);
		}
		TimeSyncRunnable() {
		}
	}
	
	/**
	 * Created in onCreate, so it runs on the main looper and may touch views. Message 0 drives the
	 * countdown display, 3 reports a failed sync and 4 applies a successful one; 1, 2 and other
	 * values are ignored.
	 */
	class WheelOtpHandler extends Handler {
		public void handleMessage(Message msg)
		{
			if (!Thread.currentThread().isInterrupted())
				switch (msg.what)
				{
				case 0:
					int seconds = msg.getData().getInt("seconds");
					// Progress is the share of the cycle left: 15 of 30 seconds gives 100 * 15 /
					// 30 = 50. The multiplication comes first so integer division does not
					// truncate to 0.
					progressBar.setProgress(100 * seconds/refreshSeconds);

					refreshTip.setText((new StringBuilder("\u53E3\u4EE4\u5C06\u5728 ")).append(seconds).append(" \u79D2\u540E\u5237\u65B0\uFF01").toString());//口令将在x秒后刷新
					// On the tick equal to refreshSeconds the handler recomputes tokenTime, builds
					// a new otp and redraws the digits and clock.
					if (seconds == refreshSeconds)
					{
							progressBar.setMax(100);
							progressBar.setProgress(100);
							byte keyBytes[] = null;
							// Local epoch seconds plus the app's stored offset. A device 10
							// seconds behind the server, holding offset 10, lands on the server's
							// second.
							long timeSeconds = tokenTime = Calendar.getInstance().getTimeInMillis() / 1000L + tokenStore.getSubTimeByAppId(appId);
							try
							{
								keyBytes = HexCodec.decode(digest);
								if (otpMode.equals("0"))
									timeSeconds = timeSeconds / 30L * 30L;
								else if (otpMode.equals("1"))
									timeSeconds = (12L * (timeSeconds / 3600L)) / 12L * 3600L;
							}
							catch (Exception exception)
							{
								exception.printStackTrace();
							}
							try {
								// The generator form is keyed on otpMode. Mode 0 also mixes in the
								// decoded iccid and the encoded tokenTime, mode 1 uses tokenTime
								// directly, and any other mode uses timeSeconds with fixed
								// arguments. If generation throws, otp keeps its previous value,
								// which is then drawn again.
								if (otpMode.equals("0"))
									otp = OtpGenerator.generate(keyBytes, HexCodec.decode(iccid), FileDownloader.encodeTime(tokenTime), otpLength);
								else if (otpMode.equals("1"))
									otp = OtpGenerator.generate(keyBytes, tokenTime, otpLength);
								else
									otp = OtpGenerator.generate(timeSeconds, 1, null, null, keyBytes, otpLength);
								tokenStore.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
							currentOtp = otp;
							// Each character maps to a drawable level equal to its digit, and
							// anything outside 0 to 9 shows as level 0. otpLength must not exceed
							// 8 and otp must hold at least otpLength characters, or this loop
							// throws.
							int digits[] = new int[8];
							for(int i = 0; i< otpLength; i++){
								digits[i] = digitValue(otp.charAt(i));
								if(digits[i] == 0){
									digitImages[i].getDrawable().setLevel(0);
								}else if(digits[i] == 1){
									digitImages[i].getDrawable().setLevel(1);
								}else if(digits[i] == 2){
									digitImages[i].getDrawable().setLevel(2);
								}else if(digits[i] == 3){
									digitImages[i].getDrawable().setLevel(3);
								}else if(digits[i] == 4){
									digitImages[i].getDrawable().setLevel(4);
								}else if(digits[i] == 5){
									digitImages[i].getDrawable().setLevel(5);
								}else if(digits[i] == 6){
									digitImages[i].getDrawable().setLevel(6);
								}else if(digits[i] == 7){
									digitImages[i].getDrawable().setLevel(7);
								}else if(digits[i] == 8){
									digitImages[i].getDrawable().setLevel(8);
								}else if(digits[i] == 9){
									digitImages[i].getDrawable().setLevel(9);
								}else{
									digitImages[i].getDrawable().setLevel(0);
								}
							}
							SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
							// tokenTime is in seconds, so it is scaled to milliseconds for Date.
							// The clock shows the offset-corrected time, not the raw device time.
							clockText.setText((new StringBuilder()).append(formatter.format(new Date(1000L * tokenTime))).toString());
							refreshTip.setText((new StringBuilder("口令将在 ")).append(refreshSeconds).append(" 秒后刷新！").toString());
						}
					break;
				case 1:
				case 2:
				default:
					break;

				case 3:
					if(progressDialog.isShowing()){
						progressDialog.dismiss();
					}
					toast = Toast.makeText(getApplicationContext(), "时间校正失败，无法连接服务器获取时间！", Toast.LENGTH_LONG);
					toast.show();
					break;

				case 4:
					if(progressDialog.isShowing()){
						progressDialog.dismiss();
					}
					applyTimeOffset(WheelotpActivity.this, msg.getData().getLong("time"));
					break;
				}
		}
		WheelOtpHandler(){}
	}
	
	/** Converts a digit character to its numeric value. */
	static int digitValue(char c) {
		// Subtracts the code of '0', so '7' gives 7; non-digit characters give values outside 0 to
		// 9, which the display draws as level 0.
		return c - '0';
	}

	/**
	 * Requests the server's GetTime path with a 5-second connect timeout and reads the body only
	 * on HTTP 200. ResponseParser splits the body and field 7 is kept in serverTime for
	 * TimeSyncRunnable. Any exception, including a response with fewer than eight fields, returns
	 * false.
	 */
	final Boolean syncServerTime(){
		DefaultHttpClient httpClient = null;
		try{
			String uri = tokenStore.getServUrl() + "/sotpms_server/GetTime";
			HttpGet httpGet = new HttpGet(uri);
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, 5000);
			httpClient = new DefaultHttpClient(params);
			HttpResponse httpResp = httpClient.execute(httpGet);
			InputStream inputStream = null;
			if(httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				HttpEntity httpEntity = httpResp.getEntity();
				inputStream = httpEntity.getContent();
			}
			if(inputStream == null || inputStream.toString().equals("")){
				return false;
			}
			String fields[] = ResponseParser.parse(inputStream);
			inputStream.close();
			serverTime = fields[7];
			return true;
		}catch (SocketException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// closes the connection, and with it a response stream a failed parse left open
			if (httpClient != null)
				httpClient.getConnectionManager().shutdown();
		}
	}

	/** Stores the offset between the server time (ms) and the local clock, then reports it. */
	static void applyTimeOffset(WheelotpActivity activity, long serverMillis) {
		// Both sides are truncated to whole seconds before subtracting: server 1,000,500 ms and
		// local 990,900 ms give 1000 - 990 = 10. A positive offset means the device is behind, and
		// tokenTime adds it back.
		long offset = serverMillis / 1000L - Calendar.getInstance(Locale.CHINA).getTimeInMillis() / 1000L;
		// Stored per appId and read through getSubTimeByAppId on the next refresh tick, so the
		// displayed password changes only at the start of the next cycle.
		activity.tokenStore.setSubTimeByAppId(offset, activity.appId);
		activity.tokenStore.close();
		activity.toast = Toast.makeText(activity.getApplicationContext(),
				"OTP时间与后台时间同步成功\n当前系统时间误差为:" + offset + "s", Toast.LENGTH_LONG);
		activity.toast.show();
	}

	static void resetCountdown(WheelotpActivity activity) {
		activity.countdown = 10000;
	}

	String appId;
	private String appType;
	private TextView appNameText;
	/**刷新时间*/
	int refreshSeconds = 30;
	
	private String[] options ={"令牌立即退订","令牌保留到月底","取消"};
	
	TextView clockText;
	
	private Button timeButton;
	
	/**
	 * Runs CountdownRunnable; onDestroy interrupts it.
	 */
	private Thread timerThread;
	
	private Thread syncThread;
	
	ImageButton audioButton;
	private ImageButton backButton;
	/**
	 * Selects the generator form, "0", "1" or anything else, as read from getKeyType.
	 */
	String otpMode;
	/**
	 * Latest generated password. The handler writes it on the main thread; CountdownRunnable and
	 * the audio button read it.
	 */
	String otp;
	String digest;//摘要值
	
	String secretKey;
	/**
	 * Epoch seconds plus the stored offset, recomputed on every refresh. It feeds the generator in
	 * modes 0 and 1 and the clock text.
	 */
	long tokenTime;
	/**
	 * Raw time string from field 7 of the GetTime response; it stays empty until a sync succeeds.
	 */
	String serverTime = "";
	/**
	 * Passed to getKeyPartByAppId to choose which key part is loaded.
	 */
	private String clientMode = "01";
	String currentOtp;
	DatabaseHelper tokenStore;
	TextView refreshTip;
    ProgressBar progressBar;
    Toast toast;
    Handler handler;
    int otpLength;
    String iccid;
	ProgressDialog progressDialog;
	int countdown = 10000;
	/**
	 * Eight slots cover the longest password; slots 6 and 7 are hidden when otpLength is not 8.
	 */
	ImageView digitImages[] = new ImageView[8];
	@Override
	public void onClick(View v) {
		// Dispatches by view id. The audio button plays the current password when there is one,
		// back closes the screen, and the time button follows the auto-sync setting.
		switch(v.getId()){
		case R.id.tokenwheel_audio:
			if (otp != null && !otp.equals("")){
				new AudioPlayTask(this).execute(new String[] { otp });
			}
			break;
		case R.id.tokenwheel_back:
	    	finish();
	    	break;
		case R.id.tokenwheel_time:
			// Setting 0 opens UpdateTime for manual entry with this appId. Setting 1 shows a
			// non-cancelable spinner and syncs in the background, and the handler dismisses the
			// spinner on message 3 or 4. Any other value does nothing.
			int autoSync = tokenStore.getIsAutoGetTime();
		    if(autoSync == 0){
		    	Bundle data = new Bundle();
		    	data.putString("appid",appId);
		    	Intent intent = new Intent(this,UpdateTime.class);
		    	intent.putExtras(data);
		    	startActivity(intent);
		    }else if(autoSync == 1){
		    	// A new dialog replaces the one from onCreate, so the handler's dismiss targets
		    	// this one.
		    	progressDialog = new WheelProgressDialog(this,this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		        progressDialog.setIndeterminate(false);
		        progressDialog.setMessage("正在获取时间，请稍候...");
		        progressDialog.setCancelable(false);
				progressDialog.show();
				syncThread = new Thread(new WheelotpActivity.TimeSyncRunnable());
				syncThread.start();
			}	
		    break;
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tokenStore = new DatabaseHelper(this);
        this.setContentView(R.layout.otp_layout);
        
        Intent intent = getIntent(); 
    	Bundle data = intent.getExtras();
    	
        progressDialog = new WheelotpProgressDialog(this,this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("请稍候...");
		
    	// The launching intent must carry extras with "appid"; without any extras getExtras
    	// returns null and this line throws.
    	appId = data.getString("appid");  
    	tokenStore.incrementUsedTimes(appId);
    	otpLength = tokenStore.getOtpLengthByAppId(appId);
    	secretKey = "98745612";
    	refreshTip = (TextView) findViewById(R.id.tv);
		clockText = (TextView) findViewById(R.id.tokenwheel_tv2);
		appNameText = (TextView) findViewById(R.id.textview_in_shijian);
		progressBar = (ProgressBar) findViewById(R.id.progress_horizontal);
		timeButton = (Button) findViewById(R.id.tokenwheel_time);
		audioButton = (ImageButton) findViewById(R.id.tokenwheel_audio);
		backButton = (ImageButton) findViewById(R.id.tokenwheel_back);
		TextView serialNo = (TextView) this.findViewById(R.id.dx_snnum);
	    String sn = tokenStore.getSeriesNo();
	    // Serials longer than 15 characters are shown in groups of four, so 1234567890123456
	    // becomes 1234-5678-9012-3456; everything after the twelfth character goes into the last
	    // group.
	    if(sn.length()>15){
	    	serialNo.setText("软件序列号："+
				sn.substring(0,4)+"-"+
				sn.substring(4,8)+"-"+
				sn.substring(8,12)+"-"+
				sn.substring(12));
	    }else{
	    	serialNo.setText("未获取到软件序列号");
	    }
	    digitImages[0] = (ImageView) findViewById(R.id.imageView_1);
	    digitImages[1] = (ImageView) findViewById(R.id.imageView_2);
	    digitImages[2] = (ImageView) findViewById(R.id.imageView_3);
	    digitImages[3] = (ImageView) findViewById(R.id.imageView_4);
	    digitImages[4] = (ImageView) findViewById(R.id.imageView_5);
	    digitImages[5] = (ImageView) findViewById(R.id.imageView_6);
	    digitImages[6] = (ImageView) findViewById(R.id.imageView_7);
	    digitImages[7] = (ImageView) findViewById(R.id.imageView_8);
	    // Any length other than 8 shows only the first six slots.
	    if(otpLength != 8){
	    	digitImages[6].setVisibility(View.GONE);
	    	digitImages[7].setVisibility(View.GONE);
	    }
	    audioButton.setClickable(true);
	    audioButton.setOnClickListener(this);
	    backButton.setOnClickListener(this);
	    timeButton.setOnClickListener(this);
	    appNameText.setText(tokenStore.getAppName(appId));
	    String seed =  tokenStore.getSeedByAppId(appId);
	    String keyPart = tokenStore.getKeyPartByAppId(appId, clientMode);
	    otpMode = tokenStore.getKeyType(appId);
	    // The first 32 characters of the encrypted key part form digest, which every generator
	    // call decodes with HexCodec as its key.
	    digest = CryptoUtil.encrypt(keyPart, seed).substring(0, 32);
	    iccid = tokenStore.getIccid();
	    appType = tokenStore.getAppType(appId);
	    tokenStore.close();
	    handler = new WheelOtpHandler();
		// The same offset-corrected time the handler uses, applied here to the first password
		// before any tick arrives.
		tokenTime =  Calendar.getInstance().getTimeInMillis()/1000L + tokenStore.getSubTimeByAppId(appId);
		try {
			byte keyBytes[] = HexCodec.decode(digest);
			if (otpMode.equals("0"))
				otp = OtpGenerator.generate(HexCodec.decode(digest), HexCodec.decode(iccid), FileDownloader.encodeTime(tokenTime), otpLength);
			else
			if (otpMode.equals("1")){
				otp = OtpGenerator.generate(HexCodec.decode(digest), tokenTime, otpLength);
			}
			else if (otpMode.equals("2")){
				otp = OtpGenerator.generate(1337305316L, 1, null, null, keyBytes, otpLength);
			    otp = OtpGenerator.generate(Calendar.getInstance().getTimeInMillis()/1000L+tokenStore.getSubTimeByAppId(appId), 1, null, null, keyBytes, otpLength);
			}
			tokenStore.close(); 
			currentOtp = otp;
			int digits[] = new int[8];
			for(int i = 0; i< otpLength; i++){
				digits[i] = otp.charAt(i) - '0';
				if(digits[i] == 0){
					digitImages[i].getDrawable().setLevel(0);
				}else if(digits[i] == 1){
					digitImages[i].getDrawable().setLevel(1);
				}else if(digits[i] == 2){
					digitImages[i].getDrawable().setLevel(2);
				}else if(digits[i] == 3){
					digitImages[i].getDrawable().setLevel(3);
				}else if(digits[i] == 4){
					digitImages[i].getDrawable().setLevel(4);
				}else if(digits[i] == 5){
					digitImages[i].getDrawable().setLevel(5);
				}else if(digits[i] == 6){
					digitImages[i].getDrawable().setLevel(6);
				}else if(digits[i] == 7){
					digitImages[i].getDrawable().setLevel(7);
				}else if(digits[i] == 8){
					digitImages[i].getDrawable().setLevel(8);
				}else if(digits[i] == 9){
					digitImages[i].getDrawable().setLevel(9);
				}else{
					digitImages[i].getDrawable().setLevel(0);
				}
			}
			SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
			clockText.setText((new StringBuilder()).append(formatter.format(new Date(1000L * tokenTime))).toString());
			refreshTip.setText((new StringBuilder("口令将在 ")).append(refreshSeconds).append(" 秒后刷新！").toString());
		}catch (Exception exception) {
			exception.printStackTrace();
		}
		// Started last so the handler and first password already exist; its first tick equals
		// refreshSeconds and regenerates the password once more.
		timerThread = new Thread(new WheelotpActivity.CountdownRunnable());
		timerThread.start();
	}
	
	@Override
	protected void onDestroy() {
		// Interrupting stops CountdownRunnable at its next loop check.
		if(timerThread != null){
			timerThread.interrupt();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		tokenStore.close();
		super.onStop();
	}

}
