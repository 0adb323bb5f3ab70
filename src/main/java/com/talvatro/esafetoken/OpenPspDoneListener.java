/*
 * Click handler that closes OpenPspActivity through finish. It saves nothing and starts no other
 * screen.
 */
package com.talvatro.esafetoken;

import android.view.View;

final class OpenPspDoneListener implements View.OnClickListener {
    final OpenPspActivity openPspActivity;

    OpenPspDoneListener(OpenPspActivity openPspActivity) {
        this.openPspActivity = openPspActivity;
    }

    @Override
    public final void onClick(View v) {
        openPspActivity.finish();
    }
}
