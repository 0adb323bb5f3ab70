/*
 * Closes AuthcodeActivity from its first-step back button, which ends the password flow.
 */
package com.talvatro.passpod;

import android.view.View;

final class AuthcodeStep1BackListener implements View.OnClickListener {
	final AuthcodeActivity activity;

	AuthcodeStep1BackListener(AuthcodeActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		this.activity.finish();
	}
}
