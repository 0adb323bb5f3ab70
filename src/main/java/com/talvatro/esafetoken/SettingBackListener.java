/*
 * Click handler that finishes SettingActivity and does nothing more.
 */
package com.talvatro.esafetoken;

import android.view.View;

final class SettingBackListener implements View.OnClickListener {
    final SettingActivity settingActivity;

    SettingBackListener(SettingActivity settingActivity) {
        this.settingActivity = settingActivity;
    }

    @Override
    public final void onClick(View v) {
        settingActivity.finish();
    }
}
