/*
 * A ProgressDialog built from the given context that also keeps a MainActivity reference.
 */
package com.talvatro.esafetoken;

import android.app.ProgressDialog;
import android.content.Context;

final class MainProgressDialog extends ProgressDialog{
	
	final MainActivity owner;

	MainProgressDialog(MainActivity owner,Context context) {
		super(context);
		this.owner = owner;
	}
}
