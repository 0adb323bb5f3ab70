/*
 * A ProgressDialog that also holds the WheelotpActivity it belongs to; WheelOtpHandler dismisses
 * the activity's progress dialog on its result codes.
 */
package com.talvatro.esafetoken;

import android.app.ProgressDialog;
import android.content.Context;

final class WheelProgressDialog extends ProgressDialog {
	final WheelotpActivity activity;

	WheelProgressDialog(WheelotpActivity wheelotpactivity, Context context) {
		super(context);
		activity = wheelotpactivity;
	}
}
