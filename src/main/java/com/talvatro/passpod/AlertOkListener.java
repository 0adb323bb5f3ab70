/*
 * Handles the OK button of the calibration success dialog. Its click does nothing, so pressing it
 * only closes the dialog.
 */
package com.talvatro.passpod;

import android.content.DialogInterface;

final class AlertOkListener implements DialogInterface.OnClickListener {

    final CountdownHandler handler;

    AlertOkListener(CountdownHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
