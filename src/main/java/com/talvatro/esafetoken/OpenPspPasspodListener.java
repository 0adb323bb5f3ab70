package com.talvatro.esafetoken;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talvatro.passpod.PasspodActivity;

/**
 * Opens the token screen for this app, then closes this screen.
 */
final class OpenPspPasspodListener implements View.OnClickListener {
    final OpenPspActivity openPspActivity;

    OpenPspPasspodListener(OpenPspActivity openPspActivity) {
        this.openPspActivity = openPspActivity;
    }

    @Override
    public final void onClick(View v) {
        Intent passPodIntent = new Intent();
        passPodIntent.setClass(
                openPspActivity,
                PasspodActivity.class
        );
        // With CLEAR_TOP, an existing PasspodActivity in the task is reused and the activities
        // above it are removed.
        passPodIntent.setFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP
        );
        Bundle bundle = new Bundle();
        bundle.putString(
                "appid",
                openPspActivity.appId
        );
        passPodIntent.putExtras(bundle);
        openPspActivity.startActivity(passPodIntent);
        // Finishing this screen keeps back navigation from returning to it.
        openPspActivity.finish();
    }
}
