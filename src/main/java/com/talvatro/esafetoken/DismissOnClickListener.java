/*
 * Dialog button handler that only closes the dialog; it does nothing else with the AllTokenHandler
 * it stores.
 */
package com.talvatro.esafetoken;

import android.content.DialogInterface;

final class DismissOnClickListener implements DialogInterface.OnClickListener {
	final AllTokenHandler owner;
	DismissOnClickListener(AllTokenHandler allTokenHandler) {
		this.owner = allTokenHandler;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
