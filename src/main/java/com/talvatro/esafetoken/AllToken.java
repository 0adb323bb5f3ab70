/*
 * Drives the add-token screen: a WebView shows the server's add page, while addToken and bindToken
 * register tokens using the ICCID, phone number and server URL that onCreate loads from the
 * database. addToken stores a new token row, then either offers binding to the phone number,
 * starts an icon download, or, for token modes 1 and 2, builds an encrypted order, sends it by SMS
 * and stores the encrypted seed. Results reach the UI through the static handler via
 * notifyHandler. onStop interrupts the worker thread and closes the database.
 */
package com.talvatro.esafetoken;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.talvatro.esafetoken.hex.HexCodec;
import com.talvatro.esafetoken.database.DatabaseHelper;
import com.talvatro.esafetoken.util.AppConstants;
import com.talvatro.esafetoken.util.FileDownloader;
import com.talvatro.esafetoken.util.ResponseParser;
import com.talvatro.esafetoken.util.seed.SeedGenerator;
import com.talvatro.esafetoken.util.sms.SmsSender;
import com.talvatro.passpod.crypto.CryptoUtil;

import java.io.InputStream;
import java.net.MalformedURLException;

public class AllToken extends Activity
{
	Context context;
	
	/**
	 * Static so the static notifyHandler can reach it; onCreate sets it as its last step, so
	 * notifyHandler must not be called before onCreate has run.
	 */
	private static Handler messageHandler;

	DatabaseHelper storage;

	private final String errorPageUrl = "file:///android_asset/error-network.html";
	String[] boundTokens;// 已经绑定的token序列号
	/**
	 * serials holds every app id from storage and boundTokens the active ones; onCreate loads
	 * both, addToken reloads serials and isTokenActive reloads boundTokens.
	 */
	String[] serials;
	Thread workerThread;
	String iccid;

	String serial;

	int seedType;

	private String msisdn;

	private String serverUrl;

	SharedPreferences preferences;

	String key;

	WebView webView;

	ProgressDialog progressDialog;
	
	String seed;
	
	int otpLength;
	
	String pictureName = "";
	
	String keyType;
	
	String clientMode = "01";
	
	String appName = "令牌";
	
	String tokenMode = "0";
	
	String otpType;
	
	String calibration = AppConstants.appCode + "*" + AppConstants.tdAppCode + "*jiaozhun";
	
	String channel;
	
	static void notifyHandler(int which)
	{
		Message notifyMsg = new Message();
		notifyMsg.what = which;
		messageHandler.sendMessage(notifyMsg);
	}
	
	/**
	 * Encrypts the ICCID under the key part stored for serial and clientMode, sends it as hex in a
	 * GET request, and on success stores the returned seed with activateApp. Returns true only
	 * when field 2 of the parsed response is "0" and field 8 is neither null, empty nor the text
	 * null; any exception, including a response with too few fields, leaves the result false.
	 */
	final boolean bindToken()
	{
		boolean resultBoolean = false;
		
		key = storage.getKeyPartByAppId(serial, clientMode);
		// 以key为密钥处理iccid
		byte[] tokendata = CryptoUtil.encrypt(HexCodec.decode(key), HexCodec.decode(iccid));
		String tokenHex = new String(HexCodec.encode(tokendata)); // 数组转换成string
		String data_send = tokenHex.toUpperCase();
		
		seedType = 0;

		// The data parameter is clientMode followed by the uppercase hex, and seedtype is always 0
		// here.
		String url = new StringBuilder()
				.append(serverUrl).append("/sotpms_server/SOTPMSTSServer?msisdn=")
				.append(msisdn).append("&appid=").append(serial)
				.append("&optype=c&seedtype=")
				.append(seedType).append("&clientmode=01&data=")
				.append(clientMode).append(data_send).toString();
		
		try
		{
			String[] fields;
			try (InputStream is = FileDownloader.download(url)) {
				fields = ResponseParser.parse(is);
			}
			
			String resultCode = fields[2];
			String tokenseed = fields[8];

			if ("0".equals(resultCode) && (tokenseed != null && !tokenseed.equals("") && !tokenseed.equalsIgnoreCase("null")))
			{
				storage.activateApp(serial, tokenseed);
				resultBoolean = true;
			}
		} catch (MalformedURLException e)
		{
			e.printStackTrace();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return resultBoolean;
	}

	/**
	 * 登记新令牌：不存在则写入T_APP，再按tokenMode绑定或通过短信下发
	 */
	static void addToken(AllToken token)
	{
		// serial, storage, preferences and tokenMode must be set before the call, and channel too
		// in modes 1 and 2, since equals is called on them.
		String appId = token.serial;
		token.serials = token.storage.getAllAppIds();
		String[] allIds = token.serials;
		boolean exists = false;
		for (String id : allIds)
		{
			if (appId.equals(id))
			{
				exists = true;
				break;
			}
		}
		
		if (!exists)
		{
			// Indices 7, 9, 10 and 15 are left null, and index 5 prefixes pictureName with a fixed
			// picture directory.
			Object[] values = new Object[17];
			values[0] = token.serial;
			values[1] = token.appName;
			values[2] = token.otpLength;
			values[3] = token.otpType;
			values[4] = 0;
			values[5] = "/sdcard/Esafe/picture/" + token.pictureName;
			values[6] = token.keyType;
			values[8] = token.seedType;
			values[11] = 0;
			values[12] = 0;
			values[13] = token.calibration;
			values[14] = token.tokenMode;
			values[16] = token.channel;
			token.storage.insertRowWithKey("T_APP", values);
		}
		
		// Any mode other than 1 or 2 takes the bind path: without the "bind" preference the user
		// is asked to bind the serial to the phone number; otherwise an icon download runs on
		// workerThread, where onStop can interrupt it.
		if (!token.tokenMode.equals("1") && !token.tokenMode.equals("2"))
		{
			if (!token.preferences.getBoolean("bind", false))
			{
				String seriesNo = token.storage.getSeriesNo();
				new AlertDialog.Builder(token).setTitle("提示")
						.setMessage("是否要将天翼令牌序列号和电信手机号绑定？")
						.setPositiveButton("确定", new BindOnClickListener(token, seriesNo))
						.setNegativeButton("取消", new NoOpClickListener(token)).show();
			} else
			{
				token.workerThread = new Thread(new IconDownloadRunnable(token));
				token.workerThread.start();
			}
		} else
		{
			token.seed = SeedGenerator.generate(token.iccid);
			Log.i("testInAlltoken----", "iccid----" + token.iccid);
			// -1 means serial has no preset key, so the key part comes from storage and the
			// encrypted payload is ICCID plus seed; with a preset key the pool entry is used and
			// the payload gains a 01 prefix.
			int presetIndex = FileDownloader.findKeyIndex(token.serial);
			token.key = presetIndex != -1 ? AppConstants.keyPool[presetIndex] : token.storage.getKeyPartByAppId(token.serial, token.clientMode);
			byte[] eninfo;
			if (presetIndex != -1)
			{
				eninfo = CryptoUtil.encrypt(HexCodec.decode(token.key), HexCodec.decode("01" + token.iccid + token.seed));
				Log.i("testInAlltoken----", "eninfo in r!=1----" + eninfo);
			} else
			{
				eninfo = CryptoUtil.encrypt(HexCodec.decode(token.key), HexCodec.decode(token.iccid + token.seed));
				Log.i("testInAlltoken----", "eninfo in else----" + eninfo);
			}
			Log.i("testInAlltoken----", "new String(Hex.encode(eninfo))----" + new String(HexCodec.encode(eninfo)));
			String seriesNo = token.storage.getSeriesNo();
			if (presetIndex != -1)
			{
				new StringBuilder(String.valueOf(token.storage.getFeeCodePartByAppId(token.serial, 0))).append(token.serial).append(token.clientMode)
						.append(FileDownloader.formatOrderData(new String(HexCodec.encode(eninfo)))).toString();
			} else
			{
				new StringBuilder(String.valueOf(token.storage.getFeeCodePartByAppId(token.serial, 0))).append(token.serial).append("101").append(seriesNo)
						.append(token.clientMode).append(new String(HexCodec.encode(eninfo))).toString();
			}
			// With a preset key the order is fee code, serial, clientMode and the hex as
			// reformatted by formatOrderData; otherwise it is fee code, serial, 101, the
			// getSeriesNo value, clientMode and the plain hex.
			String order;
			if (presetIndex != -1)
			{
				order = new StringBuilder(String.valueOf(token.storage.getFeeCodePartByAppId(token.serial, 0))).append(token.serial).append(token.clientMode)
						.append(FileDownloader.formatOrderData(new String(HexCodec.encode(eninfo)))).toString();
			} else
			{
				order = new StringBuilder(String.valueOf(token.storage.getFeeCodePartByAppId(token.serial, 0))).append(token.serial).append("101").append(seriesNo)
						.append(token.clientMode).append(new String(HexCodec.encode(eninfo))).toString();
			}
			Log.i("testInAlltoken----", "order----" + order);
			// Channel 1 or 2 picks the fixed SMS destination; any other channel sends nothing, but
			// the seed below is still stored.
			if (token.channel.equals("1"))
			{
				new SmsSender().send(token.getApplicationContext(), "106500000001", order);
			} else if (token.channel.equals("2"))
			{
				new SmsSender().send(token.getApplicationContext(), "106500000002", order);
			}
			byte[] seedData = CryptoUtil.encrypt(HexCodec.decode(token.key), HexCodec.decode(token.seed));
			String encryptedSeed = new String(HexCodec.encode(seedData)).toUpperCase();
			token.storage.lockAppWithSeed(token.serial, encryptedSeed);
			// Mode 1 posts message 4 to the handler, while mode 2 enables the app at once.
			if (token.tokenMode.equals("1"))
			{
				notifyHandler(4);
			} else
			{
				token.storage.enableApp(token.serial);
			}
		}
	}

	/**
	 * A linear scan of the active ids that also refreshes boundTokens as a side effect; it returns
	 * false when no app is active.
	 */
	static boolean isTokenActive(AllToken token, String appId)
	{
		boolean found = false;
		token.boundTokens = token.storage.getActiveAppIds();
		String[] activeIds = token.boundTokens;
		for (String id : activeIds)
		{
			if (appId.equals(id))
			{
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * True only when an active network exists and reports itself connected; onKeyDown uses it to
	 * choose between WebView back and closing.
	 */
	public final boolean isNetworkAvailable()
	{
		ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netinfo = cm.getActiveNetworkInfo();
		if (netinfo != null && netinfo.isConnected())
		{
			return true;
		}
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_token);
		
		context = this;
		
		preferences = this.getSharedPreferences("config", Context.MODE_PRIVATE);
		
		findViewById(R.id.back_button_in_all_token).setOnClickListener(new WebBackListener(this));
		
		// Storage must open before the ICCID, server URL and phone number are read, and serverUrl
		// must be loaded before the WebView request below.
		storage = new DatabaseHelper(AllToken.this);
		
		boundTokens = storage.getActiveAppIds();
		serials = storage.getAllAppIds();
		
		iccid = storage.getIccid();
		serverUrl = storage.getServUrl();
		msisdn = storage.getSeriesNo();
		
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(serverUrl + "/sotpcms/Add");
		webView.setWebViewClient(new TokenWebViewClient(this));
		webView.setWebChromeClient(new WebTitleChromeClient(this));
		webView.requestFocusFromTouch();
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollbarOverlay(false);
		
		messageHandler = new AllTokenHandler(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back steps through WebView history only when history exists and the network is up;
		// otherwise back closes the activity. Other keys, and the goBack case, return false.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack() && isNetworkAvailable())
		{
			webView.goBack();
		} else
			if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			return true;
		}
		return false;
	}

	@Override
	protected void onResume()
	{
		// A new dialog is built on every resume; onStop cancels it and drops the reference.
		progressDialog = new TokenProgressDialog(this, context);
		
		progressDialog.setTitle("正在加载......");// 首行大字
		
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		
		progressDialog.setIndeterminate(false);
		
		progressDialog.setCancelable(true);
		
		progressDialog.onBackPressed();
		super.onResume();
	}

	@Override
	protected void onStop()
	{
		// workerThread is set only by addToken, so it stays null until a download has started.
		if (workerThread != null)
			workerThread.interrupt();
		storage.close();
		if (progressDialog != null)
		{
			progressDialog.cancel();
			progressDialog = null;
		}
		super.onStop();
	}
}
