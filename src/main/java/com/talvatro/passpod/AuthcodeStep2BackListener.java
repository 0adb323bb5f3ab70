/*
 * Closes AuthcodeActivity from its second-step back button, which ends the password flow.
 */
package com.talvatro.passpod;

import android.view.View;

final class AuthcodeStep2BackListener implements View.OnClickListener {
	final AuthcodeActivity activity;

	AuthcodeStep2BackListener(AuthcodeActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		this.activity.finish();
	}
}
