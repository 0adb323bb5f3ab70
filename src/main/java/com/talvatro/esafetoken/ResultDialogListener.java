/*
 * Closes the dialog it is attached to when its button is pressed, holding an UnsubscribeHandler
 * reference.
 */
package com.talvatro.esafetoken;

import android.content.DialogInterface;

final class ResultDialogListener implements DialogInterface.OnClickListener{

	final UnsubscribeHandler  owner;
	ResultDialogListener(UnsubscribeHandler owner) {
		this.owner = owner;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
