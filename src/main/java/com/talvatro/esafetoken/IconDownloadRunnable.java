/*
 * Worker that fetches the icon named by token.pictureName into the picture folder, then runs
 * token.bindToken and reports 1 or 0 through AllToken.notifyHandler. The download happens only
 * when the target stays inside the folder and the channel is "1" or "2"; binding runs either way
 * unless cancelled.
 */
package com.talvatro.esafetoken;

import com.talvatro.esafetoken.util.FileDownloader;

import java.io.File;
import java.io.IOException;

final class IconDownloadRunnable implements Runnable {
	boolean cancelled;
	final AllToken token;

	public IconDownloadRunnable(AllToken token) {
		this.token = token;
		cancelled = false;
	}

	public final void run() {
		String iconPath = (new StringBuilder("/sdcard/Esafe/picture")).append("/").append(
				token.pictureName).toString();
		// A pictureName such as "../x.png" resolves outside the folder, so no download is
		// attempted.
		if (!isInsideFolder(iconPath, "/sdcard/Esafe/picture")) {
			// the icon file would land outside the picture folder; skip it
		} else if (token.channel.equals("1")) {
			FileDownloader.saveFile((new StringBuilder(token.storage.getServUrl()).append("/").append("sotpcms")
					.append("/").append("appIcon").append("/").append(
							token.pictureName).toString()), iconPath, "/sdcard/Esafe/picture");
		} else if (token.channel.equals("2")) {
			FileDownloader.saveFile((new StringBuilder(token.storage.getServUrl()).append("/").append("sotpcms").append(
					"/").append("appIcon").append("/").append(
					token.pictureName).toString()), iconPath, "/sdcard/Esafe/picture");
		}
		// A true cancelled flag skips both binding and the notification; it is read only once,
		// after the download step.
		if (!cancelled)
			if (token.bindToken())
				AllToken.notifyHandler(1);
			else
				AllToken.notifyHandler(0);
	}

	/**
	 * Canonical paths resolve ".." and symbolic links before comparing. The trailing separator
	 * stops a sibling such as "/sdcard/Esafe/pictureX" from matching and rejects the folder
	 * itself; any IOException counts as outside.
	 */
	private static boolean isInsideFolder(String path, String folder) {
		try {
			String base = new File(folder).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
}
