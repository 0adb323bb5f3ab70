package com.talvatro.esafetoken;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Progress dialog that also keeps a reference to the WheelotpActivity it was created for.
 */
final class WheelotpProgressDialog extends ProgressDialog {
	final WheelotpActivity activity;
	
	WheelotpProgressDialog(WheelotpActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }
}
