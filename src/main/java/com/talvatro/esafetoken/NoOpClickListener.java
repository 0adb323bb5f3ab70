/*
 * Dialog listener holding an AllToken whose click handler is empty, so pressing its button has no
 * effect of its own.
 */
package com.talvatro.esafetoken;

import android.content.DialogInterface;

final class NoOpClickListener implements
		android.content.DialogInterface.OnClickListener {
	final AllToken token;

	NoOpClickListener(AllToken t) {
		token = t;
	}

	public final void onClick(DialogInterface dialog, int which) {

	}
}
