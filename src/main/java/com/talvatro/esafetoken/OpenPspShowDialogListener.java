package com.talvatro.esafetoken;

import android.app.ProgressDialog;
import android.view.View;

/**
 * Shows a blocking progress dialog and then starts the verify task.
 */
final class OpenPspShowDialogListener implements View.OnClickListener {
    final OpenPspActivity openPspActivity;

    OpenPspShowDialogListener(OpenPspActivity openPspActivity) {
        this.openPspActivity = openPspActivity;
    }

    @Override
    public final void onClick(View v) {
        // Kept in a static field so the load task, the verify task and OpenPspHandler can all
        // dismiss it.
        OpenPspActivity.progressDialog = ProgressDialog.show(
                openPspActivity,
                "请稍等...",
                "正在获取数据中...",
                true
        );

        // Cancelable, so the user can back out of a slow request.
        OpenPspActivity.progressDialog.setCancelable(true);

        openPspActivity.startActivateTask();
    }
}
