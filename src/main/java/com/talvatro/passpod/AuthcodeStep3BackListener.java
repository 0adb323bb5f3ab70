/*
 * Closes AuthcodeActivity from its third-step back button, which ends the password flow.
 */
package com.talvatro.passpod;

import android.view.View;

final class AuthcodeStep3BackListener implements View.OnClickListener {
	final AuthcodeActivity activity;

	AuthcodeStep3BackListener(AuthcodeActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		this.activity.finish();
	}

}
