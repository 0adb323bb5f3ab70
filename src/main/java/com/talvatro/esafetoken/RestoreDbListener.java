/*
 * Starts a database restore on confirmation: it shows MainActivity's shared progress dialog, runs
 * DatabaseBackupTask with the "restroeDatabase" command, then closes the confirmation dialog.
 */
package com.talvatro.esafetoken;

import android.content.DialogInterface;

import com.talvatro.passpod.core.DatabaseBackupTask;

final class RestoreDbListener implements DialogInterface.OnClickListener {

	final MainActivity  owner;
	
	RestoreDbListener(MainActivity owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		MainActivity.progressDialog.show();
		new DatabaseBackupTask(owner).execute(new String[] { "restroeDatabase" });
		dialog.dismiss();
	}

}
