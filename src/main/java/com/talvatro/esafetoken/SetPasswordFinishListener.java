/*
 * Dialog button handler that first dismisses the dialog and then finishes SetPasswordActivity, so
 * the button also leaves the password screen.
 */
package com.talvatro.esafetoken;

import android.content.DialogInterface;

final class SetPasswordFinishListener implements DialogInterface.OnClickListener {
    final SetPasswordActivity setPasswordActivity;

    SetPasswordFinishListener(SetPasswordActivity setPasswordActivity) {
        this.setPasswordActivity = setPasswordActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog,
                              int which) {
        dialog.dismiss();

        setPasswordActivity.finish();
    }
}
