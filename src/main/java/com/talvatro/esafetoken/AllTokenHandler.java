/*
 * Runs on the thread this handler was created on and turns status codes from the token-adding work
 * into UI feedback on the AllToken activity. Code 3 shows the activity's progress dialog. Codes 0,
 * 4 and 1 hide that dialog and then show an alert: code 0 for failure, code 4 for success that
 * still needs a reply to the confirmation SMS, and code 1 for plain success. Any other code is
 * ignored.
 */
package com.talvatro.esafetoken;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

final class AllTokenHandler extends Handler {
    final AllToken allTokenActivity;

    AllTokenHandler(AllToken allTokenActivity) {
        super();

        this.allTokenActivity = allTokenActivity;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
            case 3:
                // The isShowing test stops a repeated code 3 from calling show on a dialog that is
                // already visible. A null dialog is skipped here and in every other case.
                if (allTokenActivity.progressDialog != null && !allTokenActivity.progressDialog.isShowing()) {
                    allTokenActivity.progressDialog.show();//show loading
                }
                break;
            case 0:
                if (allTokenActivity.progressDialog != null && allTokenActivity.progressDialog.isShowing()) {
                    allTokenActivity.progressDialog.dismiss();
                }

                // The alert is built on the activity itself, so the activity must still be alive
                // when this message is handled.
                new AlertDialog.Builder(allTokenActivity)
                        .setTitle("提示")
                        .setMessage("添加失败！请稍后重试。")
                        .setPositiveButton("确定", new CancelDialogListener(this))
                        .show();

                break;
            case 4:
                if (allTokenActivity.progressDialog != null && allTokenActivity.progressDialog.isShowing()) {
                    allTokenActivity.progressDialog.dismiss();
                }

                new AlertDialog.Builder(allTokenActivity)
                        .setTitle("提示")
                        .setMessage(
                                "添加成功！回复确认开通短信" +
                                        "后正常使用！"
                        )
                        .setPositiveButton("确定", new CloseDialogListener(this))
                        .show();

                break;
            case 1:
                if (allTokenActivity.progressDialog != null && allTokenActivity.progressDialog.isShowing()) {
                    allTokenActivity.progressDialog.dismiss();
                }

                // Only this success case has a second button, and that button hands the click to
                // StartActivityListener.
                new AlertDialog.Builder(allTokenActivity)
                        .setTitle("提示")
                        .setMessage("添加成功！")
                        .setPositiveButton("确定", new DismissOnClickListener(this))
                        .setNegativeButton("打开令牌", new StartActivityListener(this))
                        .show();

                break;
        }
    }
}
