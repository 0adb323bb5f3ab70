/*
 * Dialog button listener tied to an AllTokenHandler whose click only dismisses the dialog and
 * changes no other state.
 */
package com.talvatro.esafetoken;

import android.content.DialogInterface;

final class CancelDialogListener implements
		android.content.DialogInterface.OnClickListener {
	final AllTokenHandler owner;

	CancelDialogListener(AllTokenHandler allTokenHandler) {
		owner = allTokenHandler;
	}

	public final void onClick(DialogInterface dialog, int i) {
		dialog.dismiss();
	}
}
