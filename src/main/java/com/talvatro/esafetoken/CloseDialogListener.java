/*
 * Dialog listener tied to an AllTokenHandler; its click dismisses the dialog and has no other
 * effect.
 */
package com.talvatro.esafetoken;

import android.content.DialogInterface;

final class CloseDialogListener implements
		android.content.DialogInterface.OnClickListener {
	final AllTokenHandler owner;

	CloseDialogListener(AllTokenHandler allTokenHandler) {
		owner = allTokenHandler;
	}

	public final void onClick(DialogInterface dialog, int i) {
		dialog.dismiss();
	}
}
