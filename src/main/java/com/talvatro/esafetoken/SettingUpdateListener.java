/*
 * Dialog button handler that dismisses the dialog and starts UpdateService, passing
 * settingActivity.latestVersion as the "newvername" extra.
 */
package com.talvatro.esafetoken;

import android.content.DialogInterface;
import android.content.Intent;

final class SettingUpdateListener implements DialogInterface.OnClickListener {
    final SettingActivity settingActivity;

    SettingUpdateListener(SettingActivity settingActivity) {
        this.settingActivity = settingActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog,
                              int which) {
        dialog.dismiss();

        Intent intent = new Intent(
                settingActivity,
                UpdateService.class
        );
        // latestVersion is read at click time, so the service gets whatever value the activity
        // holds at that moment.
        intent.putExtra(
                "newvername",
                settingActivity.latestVersion
        );
        settingActivity.startService(intent);
    }
}
