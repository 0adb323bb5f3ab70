/*
 * Finishes MoreActivity when its back button is tapped, returning to the previous screen.
 */
package com.talvatro.passpod;

import android.view.View;

final class MoreBackListener implements View.OnClickListener {
	final MoreActivity activity;

	MoreBackListener(MoreActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		this.activity.finish();
	}
}
