/*
 * View click handler that starts MainActivity from the TextActivity it holds, without finishing
 * that TextActivity.
 */
package com.talvatro.esafetoken;

import android.content.Intent;
import android.view.View;

final class OpenMainListener implements View.OnClickListener {
	final TextActivity activity;
	
    OpenMainListener(TextActivity activity) {
    	this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		Intent intentMain = new Intent(activity, MainActivity.class);
		activity.startActivity(intentMain);
	}
}
