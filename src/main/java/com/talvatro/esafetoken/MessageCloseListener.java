/*
 * Click handler that ends MessageActivity by calling finish on it.
 */
package com.talvatro.esafetoken;

import android.view.View;

final class MessageCloseListener implements View.OnClickListener {
    final MessageActivity messageActivity;

    MessageCloseListener(MessageActivity messageActivity) {
        this.messageActivity = messageActivity;
    }

    @Override
    public final void onClick(View v) {
        messageActivity.finish();
    }
}
