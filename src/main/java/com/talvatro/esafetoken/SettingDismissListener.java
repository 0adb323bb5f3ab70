/*
 * Dialog button handler that only dismisses the clicked dialog, with no further effect on
 * SettingActivity.
 */
package com.talvatro.esafetoken;

import android.content.DialogInterface;

final class SettingDismissListener implements DialogInterface.OnClickListener {
    final SettingActivity settingActivity;

    SettingDismissListener(SettingActivity settingActivity) {
        this.settingActivity = settingActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
