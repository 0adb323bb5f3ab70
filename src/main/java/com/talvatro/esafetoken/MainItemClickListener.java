/*
 * Handles taps on the main app list. A position one past the last app id opens AllToken. Any other
 * position is an app: its id goes into a bundle under "appid" and into AppConstants.cachedAppId.
 * The app's OTP state, read from the database, then drives a chain of steps. State 4 calls lockApp
 * and shows an SMS-confirmation alert. State 3 calls enableApp if checkChargeState passes and
 * shows a toast if it fails. Last, the app's current state and OTP type choose which screen to
 * open.
 */
package com.talvatro.esafetoken;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.talvatro.esafetoken.util.AppConstants;
import com.talvatro.esafetoken.util.Logger;
import com.talvatro.passpod.PasspodActivity;

final class MainItemClickListener implements AdapterView.OnItemClickListener {
    final MainActivity mainActivity;

    MainItemClickListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public final void onItemClick(AdapterView parent, View v, int position, long id) {

        // A position equal to appIds.length lies past the last app id, so it is handled before
        // appIds is indexed.
        if (position == mainActivity.appIds.length) {
            Intent intent = new Intent(
                    mainActivity,
                    AllToken.class
            );

            mainActivity.startActivity(intent);
        } else {
            Bundle bundle = new Bundle();

            bundle.putString("appid", mainActivity.appIds[position]);

            // The field is static, so the app last tapped stays readable after this listener
            // returns.
            AppConstants.cachedAppId = mainActivity.appIds[position];

            // Each check reads the status again, so a change written by lockApp or enableApp
            // is seen by the checks that follow.
            if (mainActivity.database.getOtpStateByAppId(mainActivity.appIds[position]) == 4) {
                String number = "ZGRBDG01" + mainActivity.appIds[position];
                mainActivity.database.lockApp(mainActivity.appIds[position]);

                new AlertDialog.Builder(mainActivity)
                        .setTitle("提示")
                        .setMessage(
                                "应用开通成功！回复确认开通短信" +
                                        "后正常使用！"
                        )
                        .setPositiveButton("确定", new DismissDialogListener(this))
                        .show();
            }

            // If the charge check fails, a toast is shown and the state stays 3. None of the
            // screen branches below handles state 3, so the user sees only the toast.
            if (mainActivity.database.getOtpStateByAppId(mainActivity.appIds[position]) == 3) {
                if (mainActivity.checkChargeState(mainActivity.appIds[position]) == false) {
                    mainActivity.toast = Toast.makeText(
                            mainActivity.getApplicationContext(),
                            "应用未计费,请回复确认短信",
                            Toast.LENGTH_SHORT
                    );
                    mainActivity.toast.show();
                } else {
                    mainActivity.database.enableApp(mainActivity.appIds[position]);
                }
            }

            // State 5 opens OpenPspActivity and state 6 opens PasspodActivity, each with only
            // "appid" in the extras. A state other than 1, 2, 5 or 6 opens nothing.
            if (mainActivity.database.getOtpStateByAppId(mainActivity.appIds[position]) == 5) {
                Intent intent = new Intent(
                        mainActivity,
                        OpenPspActivity.class
                );
                intent.putExtras(bundle);
                mainActivity.startActivity(intent);
            } else if (mainActivity.database.getOtpStateByAppId(mainActivity.appIds[position]) == 6) {
                Intent intent = new Intent(
                        mainActivity,
                        PasspodActivity.class
                );
                intent.putExtras(bundle);
                mainActivity.startActivity(intent);

                Logger.log(
                        mainActivity.appTag,
                        "中盘系列游戏应用"
                );
            } else if (
                    mainActivity.database.getOtpStateByAppId(mainActivity.appIds[position]) == 1 ||
                            mainActivity.database.getOtpStateByAppId(mainActivity.appIds[position]) == 2 ||
                            mainActivity.database.getOtpStateByAppId(mainActivity.appIds[position]) == 6
                    ) {
                // For states 1 and 2 the OTP type chooses the screen: type 5 opens
                // PasspodActivity, type 4 opens WheelotpActivity, and types 0 to 3 open
                // ChgOtpActivity. Any other type opens nothing.
                if (mainActivity.database.getOtpTypeByAppId(mainActivity.appIds[position]) == 5) {
                    Intent intent = new Intent(
                            mainActivity,
                            PasspodActivity.class
                    );
                    intent.putExtras(bundle);
                    mainActivity.startActivity(intent);
                } else if (mainActivity.database.getOtpTypeByAppId(mainActivity.appIds[position]) == 4) {
                    Intent intent = new Intent(
                            mainActivity,
                            WheelotpActivity.class
                    );
                    intent.putExtras(bundle);
                    mainActivity.startActivity(intent);
                } else if (
                        mainActivity.database.getOtpTypeByAppId(mainActivity.appIds[position]) == 3 ||
                                mainActivity.database.getOtpTypeByAppId(mainActivity.appIds[position]) == 1
                        ) {
                    Intent intent = new Intent(
                            mainActivity,
                            ChgOtpActivity.class
                    );
                    // Types 1 and 3 are passed through unchanged, so type 3 arrives as otpType 3.
                    bundle.putInt(
                            "otpType",
                            mainActivity.database.getOtpTypeByAppId(mainActivity.appIds[position])
                    );
                    intent.putExtras(bundle);
                    mainActivity.startActivity(intent);
                } else if (
                        mainActivity.database.getOtpTypeByAppId(mainActivity.appIds[position]) == 0 ||
                                mainActivity.database.getOtpTypeByAppId(mainActivity.appIds[position]) == 2
                        ) {
                    Intent intent = new Intent(
                            mainActivity,
                            ChgOtpActivity.class
                    );
                    // Types 0 and 2 are both sent as otpType 0. For example, type 2 arrives as 0,
                    // and ChgOtpActivity cannot tell these two types apart.
                    bundle.putInt("otpType", 0);
                    intent.putExtras(bundle);
                    mainActivity.startActivity(intent);
                }
            }
        }
    }
}
