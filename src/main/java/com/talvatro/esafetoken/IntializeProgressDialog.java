/*
 * A ProgressDialog that also holds the IntializeActivity it was created for, adding no behaviour
 * beyond its base class.
 */
package com.talvatro.esafetoken;

import android.app.ProgressDialog;
import android.content.Context;

final class IntializeProgressDialog extends ProgressDialog {
	final IntializeActivity activity;

	IntializeProgressDialog(IntializeActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}
}
