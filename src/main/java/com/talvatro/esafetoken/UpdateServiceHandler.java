/*
 * Handler for DownloadTask's results that updates the service's notification under id 0 and stops
 * the service. Code 0 points the notification at an install intent for the downloaded file. Code 1
 * shows a failure text and falls through to stopSelf.
 */
package com.talvatro.esafetoken;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

final class UpdateServiceHandler extends Handler {
	final UpdateService service;
	
	UpdateServiceHandler(UpdateService updateService) {
		this.service= updateService;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			// Auto-cancel removes the notification once the user taps it.
			service.notification.flags |= Notification.FLAG_AUTO_CANCEL;
			Uri uri = Uri.fromFile(service.apkFile); 
			Intent newintent = new Intent(Intent.ACTION_VIEW);
			// The package-archive MIME type makes the view intent open the package installer for
			// the file.
			newintent.setDataAndType(uri, "application/vnd.android.package-archive");
			service.contentIntent = PendingIntent.getActivity(service, 0, newintent, 0);
			service.notification.defaults = Notification.DEFAULT_SOUND;
			service.notification.setLatestEventInfo(service, "安全令牌", "下载完成,点击安装。", service.contentIntent);
			service.notificationManager.notify(0, service.notification);
			service.stopSelf();
			break;

		case 1:
			service.notification.setLatestEventInfo(service, "安全令牌", "下载失败", service.contentIntent);
			service.notificationManager.notify(0, service.notification);
		// Case 1 has no break, so a failed download also reaches stopSelf.
		default:
			service.stopSelf();
		}
	}
}
