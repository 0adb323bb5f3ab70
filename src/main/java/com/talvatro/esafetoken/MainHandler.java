/*
 * Calls the owner's onResume when message 0 arrives, refreshing MainActivity from a posted
 * message; other values reach only the base handler.
 */
package com.talvatro.esafetoken;

import android.os.Handler;
import android.os.Message;

final class MainHandler extends Handler {

	final MainActivity owner;

	MainHandler(MainActivity owner) {
		this.owner = owner;
	}
	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			owner.onResume();
			break;
		}
		super.handleMessage(msg);
	}
}
