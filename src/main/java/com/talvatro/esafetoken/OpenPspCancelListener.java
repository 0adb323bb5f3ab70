/*
 * Click handler that finishes OpenPspActivity and does nothing else, just like the back listener.
 */
package com.talvatro.esafetoken;

import android.view.View;

final class OpenPspCancelListener implements View.OnClickListener {
    final OpenPspActivity openPspActivity;

    OpenPspCancelListener(OpenPspActivity openPspActivity) {
        this.openPspActivity = openPspActivity;
    }

    @Override
    public final void onClick(View v) {
        openPspActivity.finish();
    }
}
