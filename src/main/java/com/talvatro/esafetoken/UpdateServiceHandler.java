package com.talvatro.esafetoken;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

final class UpdateServiceHandler extends Handler {
	final UpdateService activity;
	
	UpdateServiceHandler(UpdateService updateService) {
		this.activity= updateService;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			activity.notification.flags |= Notification.FLAG_AUTO_CANCEL;
			Uri uri = Uri.fromFile(activity.apkFile); 
			Intent newintent = new Intent(Intent.ACTION_VIEW);
			newintent.setDataAndType(uri, "application/vnd.android.package-archive");
			activity.contentIntent = PendingIntent.getActivity(activity, 0, newintent, 0);
			activity.notification.defaults = Notification.DEFAULT_SOUND;
			activity.notification.setLatestEventInfo(activity, "安全令牌", "下载完成,点击安装。", activity.contentIntent);
			activity.notificationManager.notify(0, activity.notification);
			activity.stopSelf();
			break;

		case 1:
			activity.notification.setLatestEventInfo(activity, "安全令牌", "下载失败", activity.contentIntent);
			activity.notificationManager.notify(0, activity.notification);
		default:
			activity.stopSelf();
		}
	}
}
