/*
 * Click handler that ends OpenPspActivity by calling finish, with no other work before or after
 * it.
 */
package com.talvatro.esafetoken;

import android.view.View;

final class OpenPspCloseListener implements View.OnClickListener {
    final OpenPspActivity openPspActivity;

    OpenPspCloseListener(OpenPspActivity openPspActivity) {
        this.openPspActivity = openPspActivity;
    }

    @Override
    public final void onClick(View v) {
        openPspActivity.finish();
    }
}
