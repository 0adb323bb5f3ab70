/*
 * Reacts to handler messages: message 1 passes AppConstants.cachedOtp to PasspodActivity.showCode
 * for display, and every other message code is ignored.
 */
package com.talvatro.passpod;

import android.os.Handler;
import android.os.Message;

import com.talvatro.esafetoken.util.AppConstants;

final class ResultHandler extends Handler {

    final PasspodActivity activity;

    ResultHandler(PasspodActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message m) {

        switch (m.what) {

            case 1:
                PasspodActivity.showCode(AppConstants.cachedOtp);
                break;

            default:
        }
    }
}
