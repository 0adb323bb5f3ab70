/*
 * After dismissing the dialog, opens the OTP screen for the app whose id is the AllToken
 * activity's serial, passing it as "appid". The stored OTP type picks the screen: 4 opens
 * WheelotpActivity, any other value opens ChgOtpActivity with an extra "otpType".
 */
package com.talvatro.esafetoken;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

final class StartActivityListener implements
		android.content.DialogInterface.OnClickListener {
	final AllTokenHandler owner;

	StartActivityListener(AllTokenHandler allTokenHandler) {
		owner = allTokenHandler;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		Bundle bundle = new Bundle();
		bundle.putString("appid",
				owner.allTokenActivity.serial);
		// The type is looked up from storage again in the else-if and once more inside it, so one
		// click can read it up to three times. The results match as long as storage does not
		// change in between.
		if (owner.allTokenActivity.storage
				.getOtpTypeByAppId(owner.allTokenActivity.serial) == 4) {
			Intent intent = new Intent(owner.allTokenActivity,
					WheelotpActivity.class);
			intent.putExtras(bundle);
			owner.allTokenActivity.startActivity(intent);
		} else if (owner.allTokenActivity.storage
				.getOtpTypeByAppId(owner.allTokenActivity.serial) != 4) {
			Intent intent1 = new Intent(owner.allTokenActivity,
					ChgOtpActivity.class);
			// The mode as MainItemClickListener hands it on: challenge types 1 and 3 as they are, counter types as 0.
			int otpType = owner.allTokenActivity.storage.getOtpTypeByAppId(owner.allTokenActivity.serial);
			bundle.putInt("otpType", otpType == 1 || otpType == 3 ? otpType : 0);
			intent1.putExtras(bundle);
			owner.allTokenActivity.startActivity(intent1);
		}
	}
}
