/*
 * Background job that makes sure the download folder and target file exist, downloads the package
 * into that file and reports to the service's progress handler. It sends what 0 when the download
 * size is positive and what 1 after any exception.
 */
package com.talvatro.esafetoken;

import android.os.Message;

final class DownloadTask implements Runnable {
	Message message;
	final UpdateService service;
	
	DownloadTask(UpdateService updateService) {
		this.service = updateService;
		// The message is taken from the handler once, here, and is filled in and sent from run.
		message = service.progressHandler.obtainMessage();
	}

	@Override
	public final void run() {
		message.what = 0;
		try{
			if (!service.downloadDir.exists()) {
				service.downloadDir.mkdirs();
			}
			if (!service.apkFile.exists()) {
				service.apkFile.createNewFile();
			}
				
			long downloadSize = service.downloadFile("http://www.update-host.example/web/Android/passpod_A_1.0.apk", service.apkFile);			
			// A size of zero or less sends no message at all.
			if (downloadSize > 0) {
				service.progressHandler.sendMessage(message);
			}
		}catch (Exception e) {
			e.printStackTrace();
			message.what = 1;
			service.progressHandler.sendMessage(message);
		}			
	}
}
