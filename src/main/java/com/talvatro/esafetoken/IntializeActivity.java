/*
 * Splash screen that unpacks the bundled "easy.zip" asset into /sdcard/Esafe on a background
 * thread. onCreate opens the asset into the static stream, creates the static InitHandler and
 * starts a thread on a new instance's run. run sends status 0, unpacks every entry, then sends
 * status 1 through the handler. The fields are static so that this separate instance sees the
 * stream and handler set up by onCreate.
 */
package com.talvatro.esafetoken;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class IntializeActivity extends Activity implements Runnable {
	private static InitHandler handle;
	static ProgressDialog progressDialog;
	private static InputStream is;

	/**
	 * Needs handle to be set by onCreate before the thread starts; the status becomes the
	 * message's what.
	 */
	private static void sendStatus(int status) {
		Message msg = new Message();
		msg.what = status;
		handle.sendMessage(msg);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("安全令牌");
		setContentView(R.layout.splash);
		progressDialog = new IntializeProgressDialog(this, this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(false);
		progressDialog.onBackPressed();
		try {
			is = this.getResources().getAssets().open("easy.zip");
		} catch (IOException e) {
			e.printStackTrace();
		}
		handle = new InitHandler(this);
		Thread t = new Thread(new IntializeActivity());
		t.start();

	}

	@Override
	public void run() {
		sendStatus(0);
		// 解压资源文件
		unZipFile(is);
		sendStatus(1);
	}

	private void unZipFile(InputStream inputStream) {
		ZipInputStream inputZip = null;
		ZipEntry zipEntry = null;
		try {
			inputZip = new ZipInputStream(inputStream);
			// 主文件
			File goalDir = new File("/sdcard/Esafe");
			if (!goalDir.exists()) {
				goalDir.mkdir();
			}
			// Each entry name is appended to /sdcard/Esafe. Directories are made one level at a
			// time with mkdir, and files are overwritten in 8192-byte chunks.
			while ((zipEntry = inputZip.getNextEntry()) != null) {
				// ZipInputStream has already decoded the entry name (UTF-8).
				String fileName = zipEntry.getName();
				new File("/sdcard/Esafe").mkdir();
				if (zipEntry.isDirectory()) {
					File finalDir = new File(goalDir.getAbsolutePath() + "/"
							+ fileName);
					if (!finalDir.exists()) {
						finalDir.mkdir();
					}
				} else {
					File outFile = new File(goalDir.getAbsolutePath() + "/"
							+ fileName);
					if (!outFile.exists()) {
						outFile.createNewFile();
					}
					FileOutputStream out = new FileOutputStream(outFile);
					byte[] temp = new byte[8192];
					int c;
					while ((c = inputZip.read(temp, 0, temp.length)) != -1) {
						out.write(temp, 0, c);
					}
					out.close();
				}
			}
			inputZip.close();
		} catch (FileNotFoundException e) {
			// An I/O error stops the unpacking early, but run still sends status 1 afterwards.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
