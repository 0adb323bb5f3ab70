package com.talvatro.esafetoken;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.util.Calendar;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import com.talvatro.esafetoken.database.DatabaseHelper;
import com.talvatro.esafetoken.util.ResponseParser;

/**
 * 时间同步
 * 
 */

public class UpdateTime extends Activity implements View.OnClickListener {

	private Button timeButton; // 同步按钮

	private Button autoSyncButton; // 在线同步按钮

	private ImageButton backButton; // 返回按钮

	private Thread syncThread;
	
	static ProgressDialog progressDialog; // 同步进度对话框

	Handler syncHandler;

	DatabaseHelper tokenDb;
	
	

	Calendar calendar;

	Toast toast;

	String appId;

	String serverTime = "";

	/**
	 * 按服务器时间计算本机时间误差并保存
	 */
	static void applyServerTime(UpdateTime activity, long serverMillis) {
		long offset = serverMillis / 1000L - Calendar.getInstance(Locale.CHINA).getTimeInMillis() / 1000L;
		activity.tokenDb.setSubTimeByAppId(offset, activity.appId);
		activity.tokenDb.close();
		activity.toast = Toast.makeText(activity.getApplicationContext(),
				"OTP时间与后台时间同步成功! 当前系统时间误差为:" + offset + "s", Toast.LENGTH_LONG);
		activity.toast.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.updatetime);

		// 数据库
		tokenDb = new DatabaseHelper(this);

		// 应用程序主键
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		appId = bundle.getString("appid");

		// 布局
		timeButton = (Button) findViewById(R.id.updatetime_jz);
		autoSyncButton = (Button) findViewById(R.id.updatetime_jz_auto);
		backButton = (ImageButton) findViewById(R.id.updatetime_back);

		// 按钮事件
		timeButton.setOnClickListener(this);
		autoSyncButton.setOnClickListener(this);
		backButton.setOnClickListener(this);

		// 处理器
		syncHandler = new TimeSyncHandler(this);
	}
	
	TimePickerDialog.OnTimeSetListener timeSetListener = new TimeSetListener(UpdateTime.this) ;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.updatetime_back:
			this.finish();
			break;
		case R.id.updatetime_jz_auto:
			progressDialog = new UpdateProgressDialog(this, this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setIndeterminate(false);
			progressDialog.setMessage("正在获取时间，请稍候...");
			progressDialog.setCancelable(false);
			progressDialog.show();
			
			syncThread = new Thread(new TimeFetchTask(this));
			syncThread.start();
			break;
		case R.id.updatetime_jz:
			calendar = Calendar.getInstance(Locale.CHINA);
			calendar.setTimeInMillis(calendar.getTimeInMillis()
					+ tokenDb.getSubTimeByAppId(appId) * 1000L);
			TimePickerDialog dialog = new TimePickerDialog(this, timeSetListener,
					calendar.get(Calendar.HOUR_OF_DAY),
					calendar.get(Calendar.MINUTE),
					true);
			dialog.show();
			break;
		}
	}

	final Boolean fetchServerTime() {
		Boolean status = true;
		try {
			String url = tokenDb.getServUrl() + "/sotpms_server/GetTime";
			HttpGet req = new HttpGet(url);
			InputStream stream = null;
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
			HttpClient httpClient = new DefaultHttpClient(httpParams);
			HttpResponse response = httpClient.execute(req);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				stream = response.getEntity().getContent();
			}
			if (stream != null && !stream.toString().equals("")) {
				String[] items;
				try (InputStream in = stream) {
					items = ResponseParser.parse(in);
				}
				serverTime = items[7];
			} else {
				status = false;
			}
		} catch (SocketException se) {
			se.printStackTrace();
			status = false;
		} catch (IOException e) {
			e.printStackTrace();
			status = false;
		} catch (Exception e) {
			e.printStackTrace();
			status = false;
		}
		return status;
	}
	@Override
	protected void onStop() {
		if (syncThread != null) {
			syncThread.interrupt();
		}
		tokenDb.close();
		super.onStop();
	}
}
