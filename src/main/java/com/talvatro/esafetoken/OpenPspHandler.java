/*
 * Runs on the thread it was created on, so failures raised in OpenPspLoadTask and
 * OpenPspVerifyTask reach the UI through it. Those tasks send code 2 for a JSONException, code 4
 * for an IOException and code 3 for an HttpStatusException. Each handled code shows its fixed
 * toast text: a protocol parsing error, a file read error or a network link error. It then
 * dismisses the shared static progress dialog, so a failed request does not leave the spinner on
 * screen.
 */
package com.talvatro.esafetoken;

import android.os.Handler;
import android.os.Message;

import com.talvatro.esafetoken.util.ToastHelper;

/**
 * Turns error codes 2, 3 and 4 from OpenPspActivity.sendHandlerMessage into toasts. Any other code is
 * ignored.
 */
final class OpenPspHandler extends Handler {
    final OpenPspActivity openPspActivity;

    OpenPspHandler(OpenPspActivity openPspActivity) {
        super();

        this.openPspActivity = openPspActivity;
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        String tip;

        switch (message.what) {
            case 2:
                tip = "协议解析错误";

                // The toast uses the application context, so it does not depend on the activity
                // window still being shown.
                ToastHelper.showToast(
                        tip, openPspActivity.getApplicationContext()
                );

                // progressDialog is static and may be null if neither OpenPspActivity.onCreate nor
                // OpenPspShowDialogListener has set it.
                if (null != OpenPspActivity.progressDialog) {
                    OpenPspActivity.progressDialog.dismiss();
                }

                break;
            case 3:
                tip = "文件读取错误";

                ToastHelper.showToast(tip, openPspActivity.getApplicationContext());

                if (null != OpenPspActivity.progressDialog) {
                    OpenPspActivity.progressDialog.dismiss();
                }

                break;
            case 4:
                tip = "网络链接错误";

                ToastHelper.showToast(tip, openPspActivity.getApplicationContext());

                if (null != OpenPspActivity.progressDialog) {
                    OpenPspActivity.progressDialog.dismiss();
                }

                break;
        }
    }
}
