/*
 * Calls MainActivity.unsubscribeApp for one app id and posts the result to resumeHandler, with
 * code 1 when the call returns true and code 0 when it returns false.
 */
package com.talvatro.esafetoken;

import android.os.Message;

final class CheckStatusRunnable implements Runnable {
    final MainActivity mainActivity;
    private String appId;

    public CheckStatusRunnable(MainActivity mainActivity, String appId) {
        this.mainActivity = mainActivity;

        this.appId = appId;
    }

    @Override
    public final void run() {
        Message message = new Message();

        if (mainActivity.unsubscribeApp(appId)) {
            message.what = 1;
        } else {
            message.what = 0;
        }

        mainActivity.resumeHandler.sendMessage(message);
    }
}
