/*
 * Dialog button listener that dismisses its dialog whichever button which names and does nothing
 * else.
 */
package com.talvatro.esafetoken;

import android.content.DialogInterface;

final class UpdateDismissListener implements DialogInterface.OnClickListener {
	final SplashUpdateHandler handler;
	
    UpdateDismissListener(SplashUpdateHandler handler) {
    	this.handler = handler;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
