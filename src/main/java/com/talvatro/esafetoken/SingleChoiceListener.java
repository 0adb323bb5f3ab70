/*
 * Handles a single-choice unsubscribe dialog where item taps record the index and the positive
 * button acts only when index 0 was chosen, unsubscribing at once. For app type "1" it sends an
 * SMS built from the fee code part and appId, deactivates and deletes the app, and posts message 1
 * to owner.resumeHandler. Other types hand the check to CheckStatusRunnable on a new worker
 * thread.
 */
package com.talvatro.esafetoken;

import android.content.DialogInterface;
import android.os.Message;
import android.widget.Toast;

import com.talvatro.esafetoken.util.sms.SmsSender;

final class SingleChoiceListener implements DialogInterface.OnClickListener {

	final MainActivity owner;
	private int selectedIndex;
	private String appId;
	private String appType;

	public SingleChoiceListener(MainActivity owner, String appId) {
		this.owner = owner;
		// Defaulting to 1 means the positive button does nothing unless item 0 was tapped first,
		// since only index 0 has an action.
		selectedIndex = 1;
		this.appId = appId;
		appType = owner.database.getAppType(appId);
		owner.appMode = owner.database.getAppMode(appId);
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (which >= 0) {
			selectedIndex = which;
		} else if (which == DialogInterface.BUTTON_POSITIVE) {
			if (selectedIndex == 0) {
				// 立即退订
				MainActivity.progressDialog.show();
				if (appType.equals("1")) {
					String msg = new StringBuilder(String.valueOf(owner.database
							.getFeeCodePartByAppId(appId, 1))).append(appId)
							.toString();
					// appMode was set on the owner by the constructor; modes other than "1" and
					// "2" send no SMS.
					if (owner.appMode.equals("1")) {
						new SmsSender().send(owner.getApplicationContext(),
								"1060000001", msg);
					} else if (owner.appMode.equals("2")) {
						new SmsSender().send(owner.getApplicationContext(),
								"1060000002", msg);
					}

					owner.database.deactivateApp(appId);
					owner.database.deleteApp(appId);
					Message message = new Message();
					message.what = 1;
					owner.resumeHandler.sendMessage(message);
				} else {
					owner.worker = new Thread(new CheckStatusRunnable(owner, appId));
					owner.worker.start();
				}
			}
		} else if (which == DialogInterface.BUTTON_NEGATIVE) {
			Toast.makeText(owner, "你没有选择任何东西", Toast.LENGTH_LONG).show();
		}
	}
}
