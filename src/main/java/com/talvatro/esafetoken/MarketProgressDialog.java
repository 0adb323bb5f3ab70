/*
 * A ProgressDialog built on the given context that also holds a reference to the market activity.
 */
package com.talvatro.esafetoken;

import android.app.ProgressDialog;
import android.content.Context;

final class MarketProgressDialog extends ProgressDialog {
    final MarketActivity_Original marketActivity;

    MarketProgressDialog(MarketActivity_Original marketActivity,
                         Context c) {
        super(c);

        this.marketActivity = marketActivity;

    }
}
