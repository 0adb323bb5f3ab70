/*
 * Dialog button handler used by MainItemClickListener that closes the clicked dialog and has no
 * other effect.
 */
package com.talvatro.esafetoken;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
    final MainItemClickListener itemListener;

    DismissDialogListener(MainItemClickListener itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public final void onClick(
            DialogInterface dialog, int which
    ) {
        dialog.dismiss();
    }
}
