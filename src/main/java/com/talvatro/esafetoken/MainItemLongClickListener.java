package com.talvatro.esafetoken;

import android.view.View;
import android.widget.AdapterView;

/**
 * Long-press actions for the main list. A return of true means the press is consumed.
 */
final class MainItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final MainActivity mainActivity;

    MainItemLongClickListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public final boolean onItemLongClick(
            AdapterView parent, View v, int position, long id
    ) {
        // Returning false leaves the long press on the trailing entry unconsumed.
        if (position == mainActivity.appIds.length) {
            return false;
        }

        // A fee of "0" is checked first, so free apps always get the cancel dialog whatever their
        // status.
        if (mainActivity.database.getFee(mainActivity.appIds[position]).equals("0")) {
            mainActivity.showCancelFreeAppDialog(
                    mainActivity.appIds[position]
            );

            return true;
        }

        if (mainActivity.database.getAppStatus(mainActivity.appIds[position]) == 4) {
            mainActivity.showInactiveAppDialog(
                    mainActivity.appIds[position]
            );

            return true;
        }

        if (mainActivity.database.getAppStatus(mainActivity.appIds[position]) == 3) {
            if (mainActivity.checkChargeState(mainActivity.appIds[position]) == false) {
                mainActivity.showInactiveAppDialog(
                        mainActivity.appIds[position]
                );

                return true;
            } else {
                mainActivity.database.markCharged(mainActivity.appIds[position]);
            }
        }

        if (mainActivity.database.getAppStatus(mainActivity.appIds[position]) == 1 ||
                mainActivity.database.getAppStatus(mainActivity.appIds[position]) == 2
                ) {
            mainActivity.showUnsubscribeDialog(
                    mainActivity.appIds[position]
            );

            return true;
        }

        // Other statuses also consume the press, even though no dialog is shown.
        return true;
    }
}
