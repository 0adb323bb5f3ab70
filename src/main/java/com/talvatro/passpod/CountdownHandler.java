/*
 * Updates PasspodActivity's countdown view on every message and, for message 1, also shows a
 * success dialog. The number shown is 60 minus PasspodActivity.currentSecond(), so a value of 45
 * displays "15".
 */
package com.talvatro.passpod;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

final class CountdownHandler extends Handler {

    final PasspodActivity activity;

    CountdownHandler(PasspodActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message m) {

        activity.timeView.setText(60 - PasspodActivity.currentSecond() + "");

        switch (m.what) {

            case 0:
                activity.timeView.setText(60 - PasspodActivity.currentSecond() + "");
                break;

            case 1:
                // The OK button uses AlertOkListener, whose click does nothing, so the button only
                // closes the dialog.
                new AlertDialog.Builder(activity)
                               .setTitle("成功")
                               .setMessage("恭喜您，令牌校准成功！")
                               .setPositiveButton(
                                       "确定",
                                       new AlertOkListener(this)
                               ).show();
        }
    }

}
