/*
 * Handles the start button on the first splash screen. In help mode it just finishes; otherwise it
 * hides the splash pages and dots, opens SplashActivity with "isFrist" set to true, then finishes.
 * Clicks from other views are ignored.
 */
package com.talvatro.esafetoken;

import android.content.Intent;
import android.view.View;

final class SplashStartClickListener implements
		android.view.View.OnClickListener {
	final FristSplashActivity activity;

	SplashStartClickListener(FristSplashActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.startBtn:
			if (activity.isHelp) {
				activity.finish();
			} else {
				activity.splashLayout.setVisibility(View.GONE);
				activity.dotContainer.setVisibility(View.GONE);
				Intent intent = new Intent(activity, SplashActivity.class);
				intent.putExtra("isFrist", true);
				activity.startActivity(intent);
				activity.finish();
			}
			break;
		default:
			break;
		}

	}
}
