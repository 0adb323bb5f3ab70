/*
 * Click handler that ends OpenPspActivity with finish, matching the other OpenPsp close-style
 * listeners.
 */
package com.talvatro.esafetoken;

import android.view.View;

final class OpenPspExitListener implements View.OnClickListener {
    final OpenPspActivity openPspActivity;

    OpenPspExitListener(OpenPspActivity openPspActivity) {
        this.openPspActivity = openPspActivity;
    }

    @Override
    public final void onClick(View v) {
        openPspActivity.finish();
    }
}
