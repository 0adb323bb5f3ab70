/*
 * One instance runs twice: the first run stores the fetched version in versionFound and posts the
 * same instance to the UI thread.
 */
package com.talvatro.esafetoken;

import android.view.View;
import android.widget.AdapterView;

/**
 * 先在后台线程取最新版本号，再在界面线程回到 SettingActivity 的“检查新版”项显示结果。
 */
final class SettingCheckTask implements Runnable {
	final SettingActivity activity;
	final AdapterView<?> parent;
	final View view;
	private boolean fetched = false;

	SettingCheckTask(SettingActivity activity, AdapterView<?> parent, View view) {
		this.activity = activity;
		this.parent = parent;
		this.view = view;
	}

	@Override
	public final void run() {
		// The fetched flag tells the posted second run apart from the first, background one.
		if (!fetched) {
			activity.versionFound = activity.fetchLatestVersion();
			fetched = true;
			activity.runOnUiThread(this);
		} else if (!activity.isFinishing()) {
			// Replays a click on position 3 with id -1, now with versionFound set, unless the
			// activity is finishing.
			activity.onItemClick(parent, view, 3, -1);
		}
	}
}
