/*
 * Handles an unsubscribe dialog that removes the app locally without any SMS. Item taps record the
 * index. The positive button either deactivates and deletes the app and posts message 1 to
 * owner.resumeHandler, or shows a cancel toast.
 */
package com.talvatro.esafetoken;

import android.content.DialogInterface;
import android.os.Message;
import android.widget.Toast;

final class UnsubscribeChoiceListener implements DialogInterface.OnClickListener {

	final MainActivity owner;
	private int selectedIndex;
	private String appId;

	public UnsubscribeChoiceListener(MainActivity owner, String appId) {
		this.owner = owner;
		// Default 1 makes an untouched positive press behave like choosing cancel.
		selectedIndex = 1;
		this.appId = appId;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (which >= 0) {
			selectedIndex = which;
		} else if (which == DialogInterface.BUTTON_POSITIVE) {
			if (selectedIndex == 0) {
				MainActivity.progressDialog.show();
				owner.database.deactivateApp(appId);
				owner.database.deleteApp(appId);
				Message msg = new Message();
				msg.what = 1;
				owner.resumeHandler.sendMessage(msg);
			} else if (selectedIndex == 1) {
				Toast.makeText(owner, "取消操作", Toast.LENGTH_LONG).show();
			}
		} else if (which == DialogInterface.BUTTON_NEGATIVE) {
			Toast.makeText(owner, "你没有选择任何东西", Toast.LENGTH_LONG).show();
		}
	}
}
