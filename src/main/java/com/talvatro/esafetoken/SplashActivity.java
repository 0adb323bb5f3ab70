package com.talvatro.esafetoken;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Timer;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import com.talvatro.esafetoken.database.DatabaseHelper;
import com.talvatro.esafetoken.util.AppItem;
import com.talvatro.esafetoken.util.AppListResult;
import com.talvatro.esafetoken.util.AppVersionUtil;
import com.talvatro.esafetoken.util.FileDownloader;
import com.talvatro.esafetoken.util.HttpClientUtil;
import com.talvatro.esafetoken.util.AppListHandler;
import com.talvatro.esafetoken.util.HttpResultParser;
import com.talvatro.esafetoken.util.ResponseParser;

/**
 * 初始化界面
 */
public class SplashActivity extends Activity implements Runnable {

	private TextView versionText; // 显示版本号

	private static String serverUrl; // 后台服务器地址

	private ImageView logoImage;

	public static String appName;

	private int passwordMode; // 启动密码状态 0=禁用；1=启用

	String latestVersion = ""; // 最新版本

	private boolean isFirst;

	public static String syncVersion; // 同步版本号

	private static int autoGetVersion;

	private ImageView splashImage; // 启动界面图片

	private static int timeoutMs = 5000;

	private String imei; // 设备标识

	private Bundle extras = new Bundle();

	private Intent intent;

	private Handler mainHandler = new Handler();

	private int step = 0;

	public static DatabaseHelper tokenDb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		versionText = (TextView) findViewById(R.id.tv_version);
		logoImage = (ImageView) findViewById(R.id.imageView1);
		versionText.setText("安全令牌  V" + getAppVersionName());

		splashImage = (ImageView) findViewById(R.id.splash_img);
		SharedPreferences sharedPreferences = this.getSharedPreferences("config", Context.MODE_PRIVATE);
		int splashPictureState = sharedPreferences.getInt("fristSplash", 0);
		if (splashPictureState == 0) {
			splashImage.setBackgroundResource(R.drawable.zpbackground);
		} else {
			String pictureName;
			if (splashPictureState == 1) {
				pictureName = "mySplashPicture.png";
				Bitmap image;

				if ((image = BitmapFactory.decodeFile("/sdcard/Esafe/picture/" + pictureName)) != null) {
					versionText.setVisibility(View.GONE);
					logoImage.setVisibility(View.GONE);
					splashImage.setImageBitmap(image);
				} else {
					splashImage.setBackgroundResource(R.drawable.zpbackground);
					MainActivity.splashPictureUrl = "http://www.token-service.example/sotpcms/loadPage/tecom.png";
					new Thread(MainActivity.splashPictureTask).start();
				}
			} else if (splashPictureState == 2) {
				pictureName = "mySplashPicture.png";
				Bitmap image;
				if ((image = BitmapFactory.decodeFile("/sdcard/Esafe/picture/" + pictureName)) != null) {
					versionText.setVisibility(View.GONE);
					logoImage.setVisibility(View.GONE);
					splashImage.setImageBitmap(image);
				} else {
					splashImage.setBackgroundResource(R.drawable.zpbackground);
					MainActivity.splashPictureUrl = "http://www.token-service.example/sotpcms/loadPage/passpod.png";
					new Thread(MainActivity.splashPictureTask).start();
				}
			}
		}

		isFirst = getIntent().getBooleanExtra("isFrist", false);

		AlphaAnimation alpha = new AlphaAnimation(0.8f, 1.0f);
		alpha.setDuration(3000);
		View splash = findViewById(R.id.splash);
		splash.startAnimation(alpha);

		handler = new SplashUpdateHandler(this);
		// 页面跳转
		intent = getIntent();
		extras = intent.getExtras();
		if (extras != null) {
			flag = extras.getInt("flag");
			Log.i("test", flag + "++++++++++++++++++++++++");
			if (flag == 111111) {
				flag = 0;
				AlertDialog.Builder dialog = new AlertDialog.Builder(SplashActivity.this).setTitle("提示")
						.setMessage("令牌保护密码重置成功！");
				dialog.setNeutralButton("确定", new SplashOkListener(SplashActivity.this));
				dialog.create().show();
				return;
			} else if (flag == 0) {
				flag = 0;
				checkStartup();
			}
		} else {
			flag = 0;
			checkStartup();
		}

	}

	public final boolean fetchSerialNumber() {
		String reqStr = "";
		boolean status = false;
		serverUrl = tokenDb.getServUrl();
		reqStr = serverUrl + "/sotpas_server/GetSn?imei=" + imei;

		InputStream stream = null;
		try {
			stream = FileDownloader.download(reqStr);

			if (stream != null && !stream.toString().equals("")) {
				String[] items = ResponseParser.parse(stream);
				stream.close();
				String resultCode = items[9];
				String sn = items[3];
				if (resultCode.equals("0")) {
					tokenDb.setSeriesNo(sn);
					status = true;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}

	@Override
	protected void onStop() {
		tokenDb.close();
		super.onStop();
	}

	int flag = 0;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == 0) {
			switch (resultCode) {
			case RESULT_OK:
				String seriesNumber = tokenDb.getSeriesNo();
				// 判断是否注册
				if (seriesNumber.equals("")) {
					showDialog(DIALOG_PROGRESS_WAIT);
					updateThread = new Thread(new SplashCheckTask(this));
					updateThread.start();
				} else {
					// 判断是否更新
					int isNeed = tokenDb.getIsAutoGetVer();
					if (isNeed == 1) {
						boolean status = checkLatestVersion();
						if (status) {
							String currentVersion = AppVersionUtil.getVersionName(SplashActivity.this);
							if (!latestVersion.equals(currentVersion)) {
								AppVersionUtil.getVersionCode(SplashActivity.this);
								StringBuffer sb = new StringBuffer();
								currentVersion = AppVersionUtil.getVersionName(SplashActivity.this);
								sb.append("发现新版本:").append(latestVersion).append("是否更新?");
								Dialog dialog = new AlertDialog.Builder(this).setTitle("软件更新").setMessage(sb.toString())
										.setPositiveButton("更新", new SplashUpdateListener(SplashActivity.this))
										.setNegativeButton("暂不更新", new SplashSkipListener(SplashActivity.this)).create();
								dialog.setCancelable(false);
								dialog.show();
							} else {
								Timer timer = new Timer();
								timer.schedule(new GoToMainTask(this), 1000);
							}
						} else {
							goToMain();
						}
					} else {
						goToMain();
					}
					tokenDb.close();
				}
				break;
			case RESULT_CANCELED:
				finish();
				break;
			}
		}
	}

	final void checkStartup() {
		intent = getIntent();
		tokenDb = new DatabaseHelper(this);
		syncVersion = tokenDb.getVersion();
		autoGetVersion = tokenDb.getIsAutoGetVer();
		serverUrl = tokenDb.getServUrl();
		tokenDb.close();

		setTitle("安全令牌");
		boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
		if (!sdCardExist) {
			Dialog dialog = new AlertDialog.Builder(this).setTitle("提示：").setMessage("请插入SD卡！")
					.setPositiveButton("确定", new SplashExitListener(this)).create();
			dialog.show();
		} else {
			try {
				TelephonyManager phoneMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
				imei = phoneMgr.getDeviceId();
				if (imei == null || imei.equals("")) {
					Toast.makeText(this, "读取imei失败！", Toast.LENGTH_LONG).show();
					finish();
					return;
				}
				String iccid = Long.valueOf(imei, 16).toString();
				for (int i = iccid.length(); i < 20; i++) {
					iccid = "0" + iccid;
				}
				tokenDb.setIccid(iccid);
				tokenDb.close();
			} catch (Exception e) {

			}
			// 读取启动密码状态
			passwordMode = tokenDb.getPwdState();
			tokenDb.close();
			if (passwordMode == 1) {
				Intent login = new Intent(SplashActivity.this, PasswordLoginActivity.class);
				startActivityForResult(login, 0);
			} else {
				onActivityResult(0, RESULT_OK, null);
			}
		}
	}

	final void goToMain() {
		Intent mainIntent = new Intent(this.getApplication(), MainActivity.class);
		mainIntent.putExtra("isFrist", isFirst);
		SplashActivity.this.startActivity(mainIntent);
		SplashActivity.this.finish();
	}

	private boolean checkLatestVersion() {
		boolean status;
		String urlStr = "http://www.token-service.example/sotpcms/GetProductVersion?productID=passpod";
		try {
			List results = HttpResultParser.parse(HttpClientUtil.fetch(urlStr));
			latestVersion = (String) results.get(0);
			status = true;
		} catch (Exception e) {
			latestVersion = "";
			Log.e("Update", String.valueOf(e.getMessage()));
			status = false;
		}
		return status;
	}

	private String getAppVersionName() {
		PackageInfo info = null;
		String versionName = "";
		PackageManager manager = this.getPackageManager();
		try {
			info = manager.getPackageInfo(this.getPackageName(), 0);
			versionName = info.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_PROGRESS_WAIT:
			return ProgressDialog.show(this, null, "正在获取初始化信息...");
		default:
			return super.onCreateDialog(id);
		}
	}

	public static SplashUpdateHandler handler;
	private Thread updateThread;

	final static int DIALOG_PROGRESS_WAIT = 1; // 信息读取进度框

	static void sendHandlerMessage(int messageType) {
		Message msg = new Message();
		msg.what = messageType;
		handler.sendMessage(msg);
	}

	static void sendDelayMessage() {
		sendHandlerMessage(4);
	}

	@Override
	public void run() {
		sendHandlerMessage(0);
		try {
			if (autoGetVersion == 0) {
				sendHandlerMessage(3);
			} else {
				String url = serverUrl + "/sotpcms/GetAppList";
				InputStream stream = FileDownloader.download(url);

				if (stream == null || stream.toString().equals("")) {
					sendHandlerMessage(3);
					return;
				}
				SAXParserFactory factory = SAXParserFactory.newInstance();
				SAXParser parser = factory.newSAXParser();
				AppListHandler appListHandler = new AppListHandler();
				parser.parse(stream, appListHandler);
				stream.close();

				AppListResult result = appListHandler.getResult();

				List<AppItem> list = result.getItems();
				String version = result.getVersion();
				if (version.equals(tokenDb.getVersion())) {
					/* already synced */
					sendHandlerMessage(3);
				} else {
					tokenDb.setVersion(version);

					if (0 < list.size()) {
						for (AppItem item : list) {
							String otpType = item.getOtpType();
							if (otpType.equals("3") || otpType.equals("4")) {

								String picUrl = item.getPicUrl();
								if (picUrl == null || picUrl.equals("") || picUrl.equals("null")) {
									continue;
								}
								String[] dirs = item.getPicUrl().split("/");
								String picPath = "/sdcard/Esafe/picture/" + dirs[dirs.length - 1];
								if (!tokenDb.existsApp(item.getAppId())) {
									FileDownloader.saveFile(serverUrl + "/sotpcms" + picUrl, picPath,
											"/sdcard/Esafe/picture");
								} else {
									String id = item.getAppId();
									String localPicPath = tokenDb.getPicUrlByAppId(id);
									if (!picPath.equals(localPicPath)) {
										if (!FileDownloader.saveFile(serverUrl + "/sotpcms" + picUrl, picPath,
												"/sdcard/Esafe/picture")) {
											continue;
										}
									}
								}
								Object config[] = new Object[17];
								config[0] = item.getAppId();
								config[1] = item.getAppName();
								config[2] = Integer.parseInt(item.getOtpLength());
								config[3] = Integer.parseInt(item.getOtpType());
								config[4] = 0;
								config[5] = picPath;
								config[6] = item.getKeyType();
								config[8] = Integer.parseInt(item.getSeedType());
								config[11] = 0;
								config[12] = item.getCounter();
								if (!tokenDb.existsApp(item.getAppId())) {
									tokenDb.insertRowWithKey("T_APP", config);
								}

							}
						}
					}
					sendHandlerMessage(3);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			sendHandlerMessage(3);
		} catch (Exception e) {
			sendHandlerMessage(3);
			e.printStackTrace();
		}
	}
	
}
