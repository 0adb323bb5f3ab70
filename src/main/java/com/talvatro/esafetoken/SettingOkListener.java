/*
 * Dialog button handler for confirmation that just dismisses the dialog and takes no other action
 * in SettingActivity.
 */
package com.talvatro.esafetoken;

import android.content.DialogInterface;

final class SettingOkListener implements DialogInterface.OnClickListener {
    final SettingActivity settingActivity;

    SettingOkListener(SettingActivity settingActivity) {
        this.settingActivity = settingActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
