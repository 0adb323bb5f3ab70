/*
 * Dialog button handler that closes its dialog and leaves SettingActivity exactly as it was.
 */
package com.talvatro.esafetoken;

import android.content.DialogInterface;

final class SettingCancelListener implements DialogInterface.OnClickListener {
    final SettingActivity settingActivity;

    SettingCancelListener(SettingActivity settingActivity) {
        this.settingActivity = settingActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
