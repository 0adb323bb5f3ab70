/*
 * Opens MessageActivity when the attached view is clicked, started from the PasspodActivity it was
 * built with; the intent carries no extras.
 */
package com.talvatro.passpod;

import android.content.Intent;
import android.view.View;

import com.talvatro.esafetoken.MessageActivity;

final class MessageClickListener implements View.OnClickListener {

    final PasspodActivity activity;

    MessageClickListener(PasspodActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Intent messageIntent = new Intent(activity, MessageActivity.class);
        activity.startActivity(messageIntent);
    }
}
