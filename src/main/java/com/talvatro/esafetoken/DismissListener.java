/*
 * Closes whichever dialog it is attached to when any of its buttons is pressed, keeping a
 * MainActivity reference.
 */
package com.talvatro.esafetoken;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {

	final MainActivity  owner;
	
	DismissListener(MainActivity owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
