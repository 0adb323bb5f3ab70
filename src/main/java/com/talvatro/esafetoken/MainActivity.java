/*
 * Home screen of the token app. It shows the active apps from DatabaseHelper in a grid, a badge
 * counting the apps with unread messages, and buttons to the settings and message screens.
 * onCreate builds the views, the shared progress dialog and the static mainHandler, then starts
 * MessageLoader on its own thread. onResume walks the apps waiting to be cancelled; for each one
 * whose stored stop month differs from the current one, it either sends a cancel SMS and deletes
 * the app, or hands a charge check to a worker thread. The dialog helpers and network checks are
 * reached through listener and task classes built with this activity.
 */
package com.talvatro.esafetoken;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvatro.esafetoken.database.DatabaseHelper;
import com.talvatro.esafetoken.util.AppGridAdapter;
import com.talvatro.esafetoken.util.MessageLoader;
import com.talvatro.esafetoken.util.FileDownloader;
import com.talvatro.esafetoken.util.ResponseParser;
import com.talvatro.esafetoken.util.sms.SmsSender;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.Arrays;
import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class MainActivity extends Activity implements OnClickListener {

	private GridView gridView;

	String appId;
	String appMode;
	DatabaseHelper database;
	/**
	 * Ids of the active apps in grid order, so a grid position maps to an id; reloaded in
	 * onCreate, onResume and onNewIntent.
	 */
	String[] appIds;
	/**
	 * Static, so every reference through the class sees the dialog built by the latest onCreate.
	 */
	public static ProgressDialog progressDialog;
	private ImageView[] imageViews = new ImageView[8];
	private ImageButton settingButton, messageButton;
	Toast toast;

	/**
	 * Static and reassigned in each onCreate, so it always points at a MainHandler bound to the
	 * newest instance.
	 */
	public static Handler mainHandler;
	public static Runnable splashPictureTask = new ImageDownloadTask();
	/**
	 * Unsubscribe dialog choices; showUnsubscribeDialog preselects index 2.
	 */
	String[] unsubscribeItems = { "令牌立即退订", "令牌保留到月底", "取消" };
	/**
	 * Logout dialog choices; both logout dialogs preselect index 1.
	 */
	String[] logoutItems = { "注销", "取消" };
	public static String splashPictureUrl = "";
	String appTag = "Esafe";

	/**
	 * Apps waiting to be cancelled, reloaded on every onResume.
	 */
	private String[] tokenIds;
	/**
	 * Recreated in each onResume and sent what=1 once for each app removed by SMS.
	 */
	Handler resumeHandler;

	// Message
	private TextView messageCountView;
	private LinearLayout messageCountLayout;

	/**
	 * Counts apps that have unread messages, one per returned id rather than per message, and
	 * hides both the number and its background when there are none; for example, three ids give
	 * the badge text "3".
	 */
	private void updateMessageCount() {
		int unreadCount = 0;
		String[] unreadAppIds = database.getUnreadMsgAppIds();
		unreadCount = unreadAppIds.length;
		if (unreadCount == 0) {
			messageCountView.setVisibility(View.INVISIBLE);
			messageCountLayout.setVisibility(View.INVISIBLE);
		} else {
			messageCountView.setText(unreadCount + "");
			messageCountView.setVisibility(View.VISIBLE);
			messageCountLayout.setVisibility(View.VISIBLE);
		}
	}

	// 保存启动画面图片
	static void saveSplashPicture(Bitmap bitmap) throws IOException {
		// mkdir creates only this last directory level, so the parent folder must already exist or
		// the file open below throws.
		File pictureDir = new File("/sdcard/Esafe/picture");
		if (!pictureDir.exists()) {
			pictureDir.mkdir();
		}
		File pictureFile = new File("/sdcard/Esafe/picture/mySplashPicture.png");
		BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(pictureFile));
		bitmap.compress(Bitmap.CompressFormat.PNG, 80, outputStream);
		outputStream.flush();
		outputStream.close();
	}

	// 注销确认对话框
	void showLogoutDialog(String appId) {
		// The same listener receives the list selection and both button clicks, bound to the given
		// appId.
		SingleChoiceListener listener = new SingleChoiceListener(this, appId);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("要注销" + database.getAppName(appId) + "动态口令服务？");
		builder.setSingleChoiceItems(logoutItems, 1, listener);
		builder.setPositiveButton("确定", listener);
		builder.setNegativeButton("取消", listener);
		builder.show();
	}

	public Thread worker;

	/**
	 * Queries the charge server with the app id and the device series number and returns true only
	 * when field 9 of the parsed reply is "0". Any network or parse failure, or a reply with fewer
	 * than ten fields, is caught and yields false.
	 */
	final boolean checkChargeState(String appId) {
		boolean result = false;
		try {
			String url = ("http://www.otp-server.example/sotpms_server/GetChargeState?appid=" + appId + "&softSn=" + database.getSeriesNo());
			new FileDownloader();
			InputStream inputStream = FileDownloader.download(url);
			String[] info = ResponseParser.parse(inputStream);
			String chargeState = info[9];
			inputStream.close();
			if ("0".equals(chargeState)) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// 注销确认对话框
	void showLogoutConfirmDialog(String appId) {
		UnsubscribeChoiceListener listener = new UnsubscribeChoiceListener(this, appId);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("要注销" + database.getAppName(appId) + "动态口令服务？");
		builder.setSingleChoiceItems(logoutItems, 1, listener);
		builder.setPositiveButton("确定", listener);
		builder.setNegativeButton("取消", listener);
		builder.show();
	}

	/**
	 * Sends an optype=e request with the series number as msisdn and a 5-second connect timeout.
	 * If field 2 of the reply is "0", it deactivates the app locally and returns true. On a
	 * non-200 reply the stream stays null and closing it throws, so that case, like any other
	 * exception, returns false without touching the database.
	 */
	final boolean unsubscribeApp(String appId) {
		// Runs on worker threads: its own helper, so getStopDate closing the shared one in onResume can't cut it off.
		DatabaseHelper database = new DatabaseHelper(this);
		boolean result = false;
		String serverUrl = database.getServUrl() + "/sotpms_server/SOTPMSTSServer?optype=e" + "&appid=" + appId + "&msisdn="
				+ database.getSeriesNo();
		database.getIccid();
		InputStream inputStream = null;
		try {
			HttpGet request = new HttpGet(serverUrl);
			HttpParams httpParams = new BasicHttpParams();
			// Only the connection phase is bounded; this sets no read timeout.
			int timeoutConnection = 5000;
			HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
			HttpClient client = new DefaultHttpClient(httpParams);
			HttpResponse response = client.execute(request);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				inputStream = response.getEntity().getContent();
			}
			String[] info = ResponseParser.parse(inputStream);
			inputStream.close();
			if ("0".equals(info[2])) {
				database.deactivateApp(appId);
				Log.i("system", "++++++++应用退订成功+++++++++");
				result = true;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// 退订确认对话框
	void showUnsubscribeDialog(String appId) {
		// The listener receives the selected index and both button clicks, with the last choice
		// preselected.
		ChoiceOrderListener listener = new ChoiceOrderListener(this, appId);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("要退订" + database.getAppName(appId) + "动态口令服务？");
		builder.setSingleChoiceItems(unsubscribeItems, 2, listener);
		builder.setPositiveButton("确定", listener);
		builder.setNegativeButton("取消", listener);
		builder.show();
	}

	/**
	 * Ends the double-back window, so the next back press shows the hint again instead of
	 * finishing.
	 */
	void resetExitPending() {
		exitPending = false;
	}

	@Override
	public void onClick(View view) {
		// Only the settings and message buttons register this listener.
		switch (view.getId()) {
		case R.id.btn_setting:
			Intent intent1 = new Intent(this, SettingActivity.class);
			startActivity(intent1);
			break;
		case R.id.btn_message:
			Intent intent2 = new Intent(this, MessageActivity.class);
			startActivity(intent2);
			break;

		default:
			break;
		}
	}

	// 再次点击返回键退出
	boolean exitPending = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since a window feature cannot be requested once content
		// is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tab1);

		settingButton = (ImageButton) findViewById(R.id.btn_setting);
		messageButton = (ImageButton) findViewById(R.id.btn_message);
        settingButton.setOnClickListener(this);
        messageButton.setOnClickListener(this);
		
		gridView = (GridView) findViewById(R.id.mygrid);

		messageCountView = (TextView) findViewById(R.id.tab1_msg_count);
		messageCountLayout = (LinearLayout) findViewById(R.id.tab1_msg_layout);
		database = new DatabaseHelper(this);

		// Built once per creation and configured here, but not shown yet; it cannot be dismissed
		// by the user.
		progressDialog = new MainProgressDialog(this, this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
		progressDialog.setMessage("请稍候...");

		appIds = database.getActiveAppIds();
		gridView.setAdapter(new AppGridAdapter(this, appIds));
		gridView.setOnItemClickListener(new MainItemClickListener(this));
		gridView.setOnItemLongClickListener(new MainItemLongClickListener(this));
		// Runs after the grid is filled, using the same helper opened above.
		updateMessageCount();

		// The handler is assigned before MessageLoader starts on its own thread.
		mainHandler = new MainHandler(this);
		Thread messageLoader = new Thread(new MessageLoader(this));
		messageLoader.start();

		fromOldVersion = getIntent().getBooleanExtra("isFrist", false);
		oldDbFile = new File(Environment.getExternalStorageDirectory() + "/.Esefe/DBBackup/Esafe.db");
		// The restore prompt appears only when the launching intent sets this flag and the backup
		// file exists. The prompt cannot be cancelled, so the user must pick one of its two
		// buttons.
		if (fromOldVersion && oldDbFile.exists()) {
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
			alertBuilder.setTitle("您有旧版本数据").setMessage("是否导入旧版本数据？").setPositiveButton("确定", new RestoreDbListener(this))
					.setNegativeButton("取消", new DismissListener(this)).setCancelable(false).show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press sets exitPending, shows a hint and starts ExitPendingResetTask; a
		// press while the flag is still set finishes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!exitPending) {
				exitPending = true;
				Toast.makeText(this, "再次点击返回键退出", Toast.LENGTH_SHORT).show();
				Thread resetTask = new Thread(new ExitPendingResetTask(this));
				resetTask.start();
			} else {
				this.finish();
			}
			// Consuming back here means the default finish never runs on the first press.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A code screen's unsubscribe button: the choices a long press on that app offers.
		appIds = database.getActiveAppIds();
		// indexOf compares with equals, so an id that is missing from the active list, or a null
		// extra, gives -1 and nothing happens.
		int position = Arrays.asList(appIds).indexOf(intent.getStringExtra("unsubscribe"));
		if (position != -1) {
			// Reuses the grid's long-press handling for that position, passing a null view.
			new MainItemLongClickListener(this).onItemLongClick(gridView, null, position, position);
		}
	}

	@Override
	protected void onResume() {
		resumeHandler = new UnsubscribeHandler(this);
		tokenIds = database.getPendingAppIds();
		Calendar now = Calendar.getInstance();
		// Year and month are joined with no padding or separator, so a stored stop date matches
		// only if it was written in the same form.
		String year = now.get(Calendar.YEAR) + "";
		String month = now.get(Calendar.MONTH) + "";
		String yearMonth = year + month;

		for (int i = 0; i < tokenIds.length; i++) {
			String tempAppId = tokenIds[i];
			String dateString = database.getStopDate(tempAppId);
			String appType = database.getAppType(tempAppId);
			String bizFlag = database.getAppMode(tempAppId);
			// Only apps whose stop value differs from the current year-month are processed; the
			// rest wait for a later resume.
			if (!dateString.equals(yearMonth)) {
				// Type "1" apps are cancelled by SMS. The body is the fee code part followed by
				// the app id, and the destination number depends on mode "1" or "2". Any other
				// mode sends nothing, but the app is still deactivated and deleted.
				if (appType.equals("1")) {
					// 发送短信的操作
					String codeAppend = database.getFeeCodePartByAppId(tempAppId, 1) + tempAppId;
					if (bizFlag.equals("1")) {
						SmsSender smsSender = new SmsSender();
						smsSender.send(getApplicationContext(), "10600000001", codeAppend);
					} else if (bizFlag.equals("2")) {
						SmsSender smsSender = new SmsSender();
						smsSender.send(getApplicationContext(), "10600000002", codeAppend);
					}
					database.deactivateApp(tempAppId);
					database.deleteApp(tempAppId);
					Message msg = new Message();
					msg.what = 1;
					resumeHandler.sendMessage(msg);
				} else {
					// 向计费平台发送请求
					worker = new Thread(new CheckStatusRunnable(this, tempAppId));
					worker.start();
				}
			}
		}
		// Badge and grid are refreshed after the loop, so apps deleted above disappear
		// immediately.
		updateMessageCount();
		appIds = database.getActiveAppIds();
		gridView.setAdapter(new AppGridAdapter(this, appIds));
		super.onResume();
	}

	@Override
	protected void onStop() {
		database.close();
		super.onStop();
	}

	// 检查旧版本数据
	private boolean fromOldVersion;
	private File oldDbFile;

}
