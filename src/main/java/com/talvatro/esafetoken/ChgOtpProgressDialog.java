/*
 * A ProgressDialog that also keeps a reference to the ChgOtpActivity it was made for; it adds no
 * behaviour of its own.
 */
package com.talvatro.esafetoken;

import android.app.ProgressDialog;
import android.content.Context;

final class ChgOtpProgressDialog extends ProgressDialog {
	final ChgOtpActivity activity;

	ChgOtpProgressDialog(ChgOtpActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}
}
