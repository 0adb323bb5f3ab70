/*
 * Handles long presses on the main app list and picks a logout, logout-confirm or unsubscribe
 * dialog from the app's type and OTP state. The row past the last app id returns false, which
 * leaves the press unconsumed. Every app row returns true, even when no dialog is shown.
 */
package com.talvatro.esafetoken;

import android.view.View;
import android.widget.AdapterView;

final class MainItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final MainActivity mainActivity;

    MainItemLongClickListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public final boolean onItemLongClick(
            AdapterView parent, View v, int position, long id
    ) {
        if (position == mainActivity.appIds.length) {
            return false;
        }

        // App type "0" is checked first, so it takes priority over any OTP state.
        if (mainActivity.database.getAppType(mainActivity.appIds[position]).equals("0")) {
            mainActivity.showLogoutConfirmDialog(
                    mainActivity.appIds[position]
            );

            return true;
        }

        if (mainActivity.database.getOtpStateByAppId(mainActivity.appIds[position]) == 4) {
            mainActivity.showLogoutDialog(
                    mainActivity.appIds[position]
            );

            return true;
        }

        // A state-3 app that passes checkChargeState is enabled. The state is then read again, so
        // the unsubscribe check below sees the new value.
        if (mainActivity.database.getOtpStateByAppId(mainActivity.appIds[position]) == 3) {
            if (mainActivity.checkChargeState(mainActivity.appIds[position]) == false) {
                mainActivity.showLogoutDialog(
                        mainActivity.appIds[position]
                );

                return true;
            } else {
                mainActivity.database.enableApp(mainActivity.appIds[position]);
            }
        }

        // An app still in another state, such as 5 or 6, reaches the final return and gets no
        // dialog.
        if (mainActivity.database.getOtpStateByAppId(mainActivity.appIds[position]) == 1 ||
                mainActivity.database.getOtpStateByAppId(mainActivity.appIds[position]) == 2
                ) {
            mainActivity.showUnsubscribeDialog(
                    mainActivity.appIds[position]
            );

            return true;
        }

        return true;
    }
}
