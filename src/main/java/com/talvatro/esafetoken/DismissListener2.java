package com.talvatro.esafetoken;

import android.content.DialogInterface;

final class DismissListener2 implements DialogInterface.OnClickListener {
	final SplashUpdateHandler handler;
	
    DismissListener2(SplashUpdateHandler handler) {
    	this.handler = handler;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
