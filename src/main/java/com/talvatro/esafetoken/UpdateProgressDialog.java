/*
 * Progress dialog that also keeps a reference to the UpdateTime screen that created it.
 */
package com.talvatro.esafetoken;

import android.app.ProgressDialog;
import android.content.Context;

final class UpdateProgressDialog extends ProgressDialog {
		final UpdateTime activity;

		UpdateProgressDialog(UpdateTime updateTime, Context context) {
			super(context);
			activity = updateTime;
		}
}
