/*
 * View click handler that finishes the TokenPassword activity it was created with.
 */
package com.talvatro.esafetoken;

import android.view.View;

final class FinishClickListener implements View.OnClickListener {
	final TokenPassword activity;
	
    FinishClickListener(TokenPassword activity) {
    	this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		activity.finish();
	}
}
