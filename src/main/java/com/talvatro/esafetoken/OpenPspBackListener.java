/*
 * Click handler that finishes OpenPspActivity, the same action as the cancel, close, done and exit
 * listeners.
 */
package com.talvatro.esafetoken;

import android.view.View;

final class OpenPspBackListener implements View.OnClickListener {
    final OpenPspActivity openPspActivity;

    OpenPspBackListener(OpenPspActivity openPspActivity) {
        this.openPspActivity = openPspActivity;
    }

    @Override
    public final void onClick(View v) {
        openPspActivity.finish();
    }
}
