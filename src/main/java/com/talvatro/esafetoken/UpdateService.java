package com.talvatro.esafetoken;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateService extends Service {
	private int lastProgress = 0;

	File downloadDir = null;
	File apkFile = null;
	NotificationManager notificationManager = null;
	Notification notification = null;
	Intent mainIntent = null;
	PendingIntent contentIntent = null;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		String newversion = intent.getStringExtra("newvername");
		// 判断SD卡是否存在，并且是否具有读写权限
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			downloadDir = new File(Environment.getExternalStorageDirectory(),
					"/Esafe/APK");
			apkFile = new File(downloadDir.getPath(), newversion + ".apk");
		}
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notification = new Notification();
		mainIntent = new Intent(this, MainActivity.class);
		mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		contentIntent = PendingIntent.getActivity(this, 0, mainIntent, 0);
		notification.icon = R.drawable.ic_launcher;
		notification.tickerText = "开始下载";
		notification.setLatestEventInfo(this, "安全令牌", "0%", contentIntent);
		notificationManager.notify(0, notification);
		new Thread(new DownloadTask(this)).start();// 启动新线程下载软件
		// 被系统杀掉后重启时重新送回原 intent（带 newvername），而不是空 intent
		return START_REDELIVER_INTENT;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public final long downloadFile(String downloadUrl, File saveFile) {
		try {
			long result = 0;
			HttpURLConnection urlConnection = null;
			InputStream is = null;
			FileOutputStream os = null;
			try {
				URL url = new URL(downloadUrl);
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setRequestProperty("User-Agent", "PacificHttpClient");
				urlConnection.setConnectTimeout(10 * 1000);
				urlConnection.setReadTimeout(20 * 1000);
				int fileLength = urlConnection.getContentLength();
				if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
					throw new Exception("fail!");
				}
				is = urlConnection.getInputStream();
				os = new FileOutputStream(saveFile, false);
				byte buffer[] = new byte[4096];
				int readSize = 0;
				int progress = 0; // 上次更新通知时的进度数
				while ((readSize = (is.read(buffer))) > 0) {
					os.write(buffer, 0, readSize);
					result += readSize;
					// 下载进度比上次通知多出10％以上时，更新一次通知
					if (progress == 0
							|| ((int) (result * 100L / fileLength) - 10) > progress) {
						progress += 10;
						notification
								.setLatestEventInfo(this, "正在下载", "" + (int) (result
										* 100L / fileLength) + "%", contentIntent);
						notificationManager.notify(0, notification); // 更新一次notification的进度
					}
				}
			} finally {
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
				if (is != null) {
					is.close();
				}
				if (os != null) {
					os.close();
				}
			}
			return result;
		} catch (Throwable thrown) {
			throw UpdateService.<RuntimeException>rethrow(thrown);
		}
	}

	// 不声明受检异常，将异常原样抛出
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	Handler progressHandler = new UpdateServiceHandler(this);

}
