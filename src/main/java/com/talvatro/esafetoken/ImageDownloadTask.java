/*
 * Downloads the image at MainActivity.splashPictureUrl, decodes it into a Bitmap and hands it to
 * MainActivity.saveSplashPicture, logging success. It does blocking network I/O, so it must run
 * off the main thread.
 */
package com.talvatro.esafetoken;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.talvatro.esafetoken.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

final class ImageDownloadTask implements Runnable {

	@Override
	public final void run() {
		URL url;
		try {
			url = new URL(MainActivity.splashPictureUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			conn.disconnect();
			MainActivity.saveSplashPicture(bitmap);
			Logger.log("MainActivity","图片保存成功");
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			// Connection or read failures are printed and logged as a failed save; a malformed URL
			// is only printed.
			e.printStackTrace();
			Logger.log("MainActivity","图片保存失败");
		}
	}

}
