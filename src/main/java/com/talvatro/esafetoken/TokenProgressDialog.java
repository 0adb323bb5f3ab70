/*
 * A ProgressDialog that keeps a reference to its AllToken; AllToken shows and hides it through
 * TokenWebViewClient.
 */
package com.talvatro.esafetoken;

import android.app.ProgressDialog;
import android.content.Context;

final class TokenProgressDialog extends ProgressDialog {
	final AllToken token;

	TokenProgressDialog(AllToken t, Context context) {
		super(context);
		token = t;
	}
}
